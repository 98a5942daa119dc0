/*
 * Filter step that gates on the rider's register progress. When isIdNotReadyProgress holds, it
 * shows a blocking progress dialog, subscribes VerifyCallback and ErrorCallback to a request made
 * with the user's token, and reports no match. Otherwise it applies ScanButtonAction and returns
 * that result. Each callback dismisses the dialog first, so whichever one fires closes the dialog
 * shown in matches.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.content.Intent
import android.webkit.URLUtil
import com.meituan.passport.UserCenter
import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.data.RegisterProgress
import com.zallerex.mobikeapp.data.VerifyResponse
import com.zallerex.mobikeapp.passport.activity.BikeFaceIdActivity
import com.zallerex.mobikeapp.passport.activity.IDCardVerifyActivity
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.util.UserAccountManager as AccountManager
import com.zallerex.mobikeapp.web.knb.KNBWebActivity
import io.reactivex.functions.Consumer

class RegisterCheckStep : BikeFilter {
    override fun matches(worker: StateWorker): Boolean {
        //实名信息未就绪时先校验账户
        if (RegisterProgress.isIdNotReadyProgress(ApiManager.getInstance().riderApi.getValue().registerProgress)) {
            worker.provider.modalUiProvider.blockingProgressDialog()
            // The token comes from UserCenter for the current activity; results arrive later
            // through the callbacks, not through this method's return value.
            ApiManager.getInstance().serverTimeApi.b(UserCenter.getInstance(worker.provider.lifecycleProvider.activity).token).subscribe(
                    VerifyCallback(worker),
                    ErrorCallback(worker)
            )
            // Returns false at once; any navigation happens later in VerifyCallback.
            return false
        } else {
            return worker.applyState(ScanButtonAction())
        }
    }

    private class VerifyCallback(val worker: StateWorker) : Consumer<VerifyResponse> {
        override fun accept(t: VerifyResponse?) {
            onVerifyResponse(t)
        }

        private fun onVerifyResponse(response: VerifyResponse?) {
            // Dismissed before any check, so a null response still closes the dialog and then does
            // nothing else.
            worker.provider.modalUiProvider.dismissProgressDialog()
            if (null != response) {
                when {
                    // Branches are tried in order: a network URL opens a web page, else a
                    // loginState of -1 opens BikeFaceIdActivity, else IDCardVerifyActivity starts.
                    URLUtil.isNetworkUrl(response.data.url) -> {
                        val intent = KNBWebActivity.newIntent(worker.provider.lifecycleProvider.activity, "", response.data.url)
                        worker.provider.lifecycleProvider.activityOrNull?.startActivity(intent)
                    }

                    AccountManager.getInstance().loginState == -1 -> {
                        val intent = BikeFaceIdActivity.buildIntent(AppContext.get())
                        worker.provider.startActivity(intent)
                    }

                    else -> worker.provider.startActivity(Intent(AppContext.get(), IDCardVerifyActivity::class.java))
                }
            }
        }

    }

    private class ErrorCallback(val worker: StateWorker) : Consumer<Throwable> {
        override fun accept(t: Throwable?) {
            onVerifyError(t!!)
        }

        private fun onVerifyError(e: Throwable) {
            worker.provider.modalUiProvider.dismissProgressDialog()
            ErrorHandler.showMessageAction(e)
        }

    }
}
