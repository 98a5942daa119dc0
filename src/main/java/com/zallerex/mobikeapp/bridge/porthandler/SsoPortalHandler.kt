/*
 * Starts the request-parameter step of single sign-on through SsoPresenter, using the type from
 * AuthFactory.getWechatType(). The presenter's view callbacks are mapped back to the bridge
 * callback. Receiving params reports success, a failure reports the sso error code, and a
 * presenter success reports the bind sso error code. Both error replies carry a ShareHandlerOutput
 * whose mask marks a platform. Context and loading go through the weakly held activity.
 */
package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import android.content.Context
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.bridge.callback.BridgeResultCallback
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.bridge.input.ShareHandlerOutput
import com.zallerex.mobikeapp.passport.presenter.auth.AuthFactory
import com.zallerex.mobikeapp.pay.presenter.IPresenter.PresenterView
import com.zallerex.mobikeapp.presenter.SsoPresenter
import com.zallerex.share.SharePlat
import com.zallerex.share.utils.ShareImageSaver
import com.zallerex.common.util.JsonUtils
import java.lang.ref.WeakReference

class SsoPortalHandler(activity: Activity) : PortHandler {
    override var callback: BridgeResultCallback? = null
   private val activityRef: WeakReference<Activity> = WeakReference(activity)

    override fun handle(p: String?, callback: BridgeResultCallback?) {
        this.callback = callback
        SsoPresenter(object : PresenterView<Int> {
            override fun onSuccess(model: Int) {
                bindSsoError(model)
            }

            override fun onFailure(model: Int) {
                ssoError(model)
            }

            // The context and loading hooks need the weakly held activity to still be alive. The
            // loading hooks also need it to be a ZallerexActivity.
            override fun getContext(): Context = currentActivity()
             fun currentActivity(): Activity {
               return  activityRef.get()!!
            }

            override fun onParams(data: MutableMap<String, String>) {
                callback?.onResult(PortalOutput.Result2.successCode(), "success", null)
            }

            override fun showLoading() {
                (activityRef.get() as ZallerexActivity).blockingProgressDialog()
            }

            override fun hideLoading() {
                (activityRef.get() as ZallerexActivity).dismissProgressDialog()
            }

            fun ssoError(code: Int) {
                callback?.apply {
                    val output = ShareHandlerOutput()
                    // Code 0 maps to SharePlat.WEIXIN and any other code maps to SharePlat.QQ.
                    // getPlatformFlag then turns that platform into the mask.
                    output.mask = ShareImageSaver.getPlatformFlag(if (code == 0) SharePlat.WEIXIN else SharePlat.QQ)
                    onResult(PortalOutput.Result2.ssoErrorCode(), "sso error", JsonUtils.toJson(output))
                }
            }

            fun bindSsoError(code: Int) {
                callback?.apply {
                    val output = ShareHandlerOutput();
                    output.mask = ShareImageSaver.getPlatformFlag(if (code == 0) SharePlat.WEIXIN else SharePlat.QQ)
                    // The message starts with the numeric code, so code 1 gives "1bind sso error".
                    onResult(PortalOutput.Result2.bindSsoErrorCode(), "${code}bind sso error", JsonUtils.toJson(output))
                }
            }
        }).getRequestParams(AuthFactory.getWechatType())

    }


}
