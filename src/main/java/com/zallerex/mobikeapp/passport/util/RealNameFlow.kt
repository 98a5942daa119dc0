/*
 * Asks the server, with the signed-in user's token, which verification screen to open, then starts
 * it from the given activity. Inside the success callback, a network URL in response.data.url
 * wins. Failing that, a userState of -1 in the stored login info picks the face check, and
 * anything else opens the ID card screen. A request error goes to ErrorHandler, and no screen
 * opens.
 */
package com.zallerex.mobikeapp.passport.util

import android.app.Activity
import android.content.Intent
import android.webkit.URLUtil
import com.meituan.passport.UserCenter
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.passport.activity.BikeFaceIdActivity
import com.zallerex.mobikeapp.passport.activity.IDCardVerifyActivity
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.api.ApiHubHolder
import zallerex.android.common.services.ServiceLocator
import zallerex.android.common.services.route.RouteProvider

/**
 * Starts the real-name check of the rider who just signed in: the account service answers a web
 * page that runs the check, else the face check opens for a rider it marked for one, else the ID
 * card check.
 */
fun launchRealNameFlow(activity: Activity) {
    ApiManager.getInstance().serverTimeApi.b(UserCenter.getInstance(activity).token).subscribe({ response ->
        val intent = when {
            // isNetworkUrl accepts only http and https. A null, empty or other-scheme url
            // therefore falls through to the next case.
            URLUtil.isNetworkUrl(response.data.url) -> RouteProvider.createWebIntent(ServiceLocator.getInstance().getRouter(), response.data.url, "", false)
            // A null loginInfo makes this comparison false and leads to the ID card screen.
            ApiHubHolder.getInstance().userSession.loginInfo?.userState == -1 -> BikeFaceIdActivity.buildIntent(activity)
            else -> Intent(activity, IDCardVerifyActivity::class.java)
        }
        activity.startActivity(intent)
    }, { ErrorHandler.showMessageAction(it) })
}
