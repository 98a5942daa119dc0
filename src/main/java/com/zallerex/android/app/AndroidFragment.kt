/*
 * Fragment base that sends the platform's onCreateView through a two-argument onCreateView to
 * createView, so a subclass only supplies createView, and answers every AppServices getter with
 * its host cast to AndroidActivity.
 */
package com.zallerex.android.app

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Fragment base for screens inside an AndroidActivity: its services (images, lifecycle,
 * permissions) are those of the host activity.
 */
abstract class AndroidFragment : PermissionsFragment(), AppServices {

    /**
     * Final so the chain can't be bypassed; the saved-state bundle is not passed on.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return onCreateView(inflater, container)
    }

    /**
     * The fragment's view; null for a fragment without one.
     */
    open fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return createView(inflater, container)
    }

    open fun createView(inflater: LayoutInflater, container: ViewGroup?): View? {
        return null
    }

    /**
     * The view made by createView; throws before it exists or after it is destroyed.
     */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    /**
     * Throws if the fragment is not attached to an AndroidActivity.
     */
    open fun getAndroidActivity(): AndroidActivity {
        // A host of another type throws ClassCastException; a detached fragment, whose activity is
        // null, throws too, since the cast is to a non-null type.
        return activity as AndroidActivity
    }

    override fun getHostActivity(): Activity {
        return getAndroidActivity()
    }

    /**
     * All four service getters return the same activity object.
     */
    override fun getImageLoaderProvider(): PicassoProvider {
        return getAndroidActivity()
    }

    override fun getLifecycleProvider(): LifecycleHost {
        return getAndroidActivity()
    }

    override fun getPermissionsProvider(): PermissionsProvider {
        return getAndroidActivity()
    }
}
