package com.zallerex.mobikeapp.bridge.porthandler

import android.app.Activity
import android.content.Context
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.bridge.callback.ResultCallback2
import com.zallerex.mobikeapp.bridge.input.PortalOutput
import com.zallerex.mobikeapp.bridge.input.ShareHandlerOutput
import com.zallerex.mobikeapp.passport.presenter.auth.AuthFactory
import com.zallerex.mobikeapp.pay.presenter.IPresenter
import com.zallerex.mobikeapp.presenter.AuthPresenter
import com.zallerex.share.SharePlat
import com.zallerex.share.utils.ShareImageSaver
import com.zallerex.common.util.JsonUtils
import java.lang.ref.WeakReference

class SsoPortalHandler(activity: Activity) : PortHandler {
    private var callback: ResultCallback2? = null
   private val activityRef: WeakReference<Activity> = WeakReference(activity)

    override fun handle(p: String?, callback: ResultCallback2?) {
        this.callback = callback
        AuthPresenter(object :IPresenter.PresenterView<Int>{
            override fun onSuccess(model: Int) {
                bindSsoError(model)
            }

            override fun onError2(model: Int) {
                ssoError(model)
            }

            override val context: Context
                get() = currentActivity()
             fun currentActivity(): Activity {
               return  activityRef.get()
            }

            override fun onParams(data: MutableMap<String, Any>) {
                callback?.onResult(PortalOutput.Result2.codes.success(), "success", null)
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
                    output.mask = ShareImageSaver.getPlatformFlag(if (code == 0) SharePlat.WEIXIN else SharePlat.QQ)
                    onResult(PortalOutput.Result2.codes.ssoError(), "sso error", JsonUtils.toJson4(output))
                }
            }

            fun bindSsoError(code: Int) {
                callback?.apply {
                    val output = ShareHandlerOutput();
                    output.mask = ShareImageSaver.getPlatformFlag(if (code == 0) SharePlat.WEIXIN else SharePlat.QQ)
                    onResult(PortalOutput.Result2.codes.bindSsoError(), "${code}bind sso error", JsonUtils.toJson4(output))
                }
            }
        }).login(AuthFactory.wechatType)

    }

    override fun getCallback() = callback

}
