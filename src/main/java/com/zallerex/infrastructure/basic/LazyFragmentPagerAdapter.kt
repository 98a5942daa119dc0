/*
 * Pager adapter whose pages start as empty FrameLayouts, and a page's fragment is found or created
 * only when setPrimaryItem makes it primary. Adds and removes collect in one pending transaction
 * that finishUpdate commits at once. Each container carries a tag from idBase and getItemId that
 * names its fragment, plus its position for getItemPosition. fragmentManager must be set before a
 * page is made primary or destroyed.
 */
package com.zallerex.infrastructure.basic

import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zallerex.android.newViewId
import com.zallerex.infrastructure.theme.R

/**
 * Different from FragmentPagerAdapter,
 * every page gets its own container and
 *  its fragment is only added once the page becomes primary.
 */
abstract class LazyFragmentPagerAdapter : PagerAdapter() {
    lateinit var fragmentManager: FragmentManager
    private var currentTransaction: FragmentTransaction? = null
    /**
     * Only this fragment has menu visibility and user-visible hint set to true.
     */
    private var currentPrimaryFragment: Fragment? = null

    /**
     * E.g. idBase 7 and position 2 give "lazyfragment72".
     */
    fun fragmentTag(position: Int) = "lazyfragment$idBase${getItemId(position)}" //make tag unique for every instance

    abstract fun createFragment(position: Int): Fragment

    private val idBase = newViewId()

    override fun isViewFromObject(view: View, item: Any) = view == item

    //If FragmentView created on a new PagerAdapter instance around same Activity, these generated id might conflict
    // use idBase to avoid that
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val tag = fragmentTag(position)
        val itemLayout = FrameLayout(container.context)
        itemLayout.id = newViewId()
        itemLayout.tag = tag
        itemLayout.setTag(R.id.position_tag, position)
        container.addView(itemLayout)
        return itemLayout
    }

    fun getOrCreateFragment(container: ViewGroup, position: Int): Fragment {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction()
        }
        val tag = fragmentTag(position)
        var f = fragmentManager.findFragmentByTag(tag)
        if (f == null) {
            f = createFragment(position)
            // Once the fragment's view is attached it is the container's only child, which
            // destroyItem and setPrimaryItem read as the sign a fragment exists.
            currentTransaction!!.add(container.id, f, fragmentTag(position))
        }
        // Found or created fragments start hidden; setPrimaryItem decides which one shows.
        if (f !== currentPrimaryFragment) {
            f.setMenuVisibility(false)
            f.userVisibleHint = false
        }
        return f
    }

    final override fun getItemPosition(item: Any) = (item as FrameLayout).getTag(R.id.position_tag) as Int

    open fun getItemId(position: Int) = position.toLong()

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val itemLayout = obj as FrameLayout
        // A page never made primary has no fragment to remove, so only the container is detached.
        if (itemLayout.childCount == 1) {
            if (currentTransaction == null) {
                currentTransaction = fragmentManager.beginTransaction()
            }
            currentTransaction!!.remove(fragmentManager.findFragmentByTag(itemLayout.tag as String)!!)
        }
        container.removeView(itemLayout)
    }

    override fun saveState(): Parcelable? = null

    override fun restoreState(state: Parcelable?, loader: ClassLoader?) {
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        val layout = obj as FrameLayout
        var f = if (layout.childCount == 0) null else fragmentManager.findFragmentByTag(layout.tag as String)
        if (f == null) {
            f = getOrCreateFragment(layout, position)
        }
        if (f !== currentPrimaryFragment) {
            currentPrimaryFragment?.let {
                it.setMenuVisibility(false)
                it.userVisibleHint = false
            }
            f.setMenuVisibility(true)
            f.userVisibleHint = true
            currentPrimaryFragment = f
        }
    }

    override fun finishUpdate(container: ViewGroup) {
        currentTransaction?.also {
            // Commits synchronously, allowing state loss, so pending adds and removes take effect
            // before this returns.
            it.commitNowAllowingStateLoss()
            currentTransaction = null
        }
    }
}
