package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import zallerex.android.common.services.ServiceLocator
import java.lang.ref.WeakReference

//passport
class PassportPortalHandler(activity: Activity) : PortHandler {
    override var callback: BridgeResultCallback? = null
    private val activityRef: WeakReference<Activity> = WeakReference(activity)


    /**
     * Login only starts when the activity is still alive and is a ZallerexActivity; otherwise
     * nothing happens and nothing is reported.
     */
    override fun handle(inputDef: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        if (activityRef.get() is ZallerexActivity) {
            ServiceLocator.getContainer().loginService.login(activityRef.get() as ZallerexActivity, 1)
        }
    }
}
