/*
 * Exposes device, app, account, location and preference values to JavaScript in a WebView through
 * @JavascriptInterface methods. Each method first checks source with UrlWhiteListChecker and
 * returns a neutral fallback (empty string, false, -1 or 0) when the check fails. Callers must set
 * source to the loaded page's URL before scripts call in. canStartDeepLink also launches a view
 * intent when the link resolves.
 */
package com.zallerex.mobikeapp.bridge.callback

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.webkit.JavascriptInterface
import com.zallerex.android.app.AppContext
import com.zallerex.common.extentions.isNotificationEnabled
import com.zallerex.common.util.IntentUtils
import com.zallerex.mobikeapp.app.modelApp
import com.zallerex.mobikeapp.util.ConfigManager
import com.zallerex.mobikeapp.util.LocationProviderHolder
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.mobikeapp.web.UrlWhiteListChecker
import zallerex.android.common.services.ServiceLocator

class DeviceBridge(private val activity: Context) {
    var source = ""

    /**
     * Defaults to source, so every bridge call is judged by the page URL last assigned, not by
     * anything the script passes.
     */
    private fun isAllowedUrl(url: String = source): Boolean {
        return UrlWhiteListChecker.isAllowedUrl(url)
    }

    @JavascriptInterface
    fun os() = if (isAllowedUrl()) "1" else ""

    @JavascriptInterface
    fun osversion() = if (isAllowedUrl()) Build.VERSION.SDK_INT.toString() else ""

    @JavascriptInterface
    fun store() = if (isAllowedUrl()) modelApp.channelCode else -1

    @JavascriptInterface
    fun model() = if (isAllowedUrl()) "${Build.MANUFACTURER.capitalize()} ${Build.MODEL.capitalize()}" else ""

    @JavascriptInterface
    fun language() = if (isAllowedUrl()) AppContext.getInstance().getLanguage() else ""

    /**
     * The version name and codes are fixed literals and are not read from the package; appbuild
     * returns the same number as appcode, but as a string.
     */
    @JavascriptInterface
    fun appversion() = if (isAllowedUrl()) "8.34.1" else ""

    @JavascriptInterface
    fun appcode() = if (isAllowedUrl()) 83401 else 0

    @JavascriptInterface
    fun appbuild() = if (isAllowedUrl()) 83401.toString() else ""

    /**
     * The login state, access token, user id and phone number reach page script only when source
     * passes the whitelist check.
     */
    @JavascriptInterface
    fun login() = if (isAllowedUrl()) ServiceLocator.getInstance().getAccount().isLoggedIn() else false

    @JavascriptInterface
    fun accesstoken() = if (isAllowedUrl()) ServiceLocator.getInstance().getAccount().getAccessToken() else ""

    @JavascriptInterface
    fun userid() = if (isAllowedUrl()) ServiceLocator.getInstance().getAccount().getUserId() else ""

    /**
     * The elvis operator sits inside the if branch, so a missing country and a rejected URL both
     * yield -1.
     */
    @JavascriptInterface
    fun belongid() = if (isAllowedUrl()) UserPreferences.getInstance().country?.id ?: -1 else -1

    @JavascriptInterface
    fun mobileNo() = if (isAllowedUrl()) ServiceLocator.getInstance().getAccount().getMobileNo() else ""

    @JavascriptInterface
    fun currencyid() = if (isAllowedUrl()) UserPreferences.getInstance().currency?.id ?: -1 else -1

    /**
     * If there is no last location, the method returns an empty string instead of "null".
     */
    @JavascriptInterface
    fun lat() = if (isAllowedUrl()) LocationProviderHolder.getProvider().lastLatLng?.latitude?.toString() ?: "" else ""

    @JavascriptInterface
    fun lng() = if (isAllowedUrl()) LocationProviderHolder.getProvider().lastLatLng?.longitude?.toString() ?: "" else ""

    @JavascriptInterface
    fun citycode(): String = if (isAllowedUrl()) LocationProviderHolder.getProvider().cityName else ""

    @JavascriptInterface
    fun countrycode() = if (isAllowedUrl()) ConfigManager.instance.country.id.toString() else ""

    @JavascriptInterface
    fun isOpenNotifition() = if (isAllowedUrl()) isNotificationEnabled(activity) else false

    @JavascriptInterface
    fun progress() = if (isAllowedUrl()) UserPreferences.getInstance().getRegisterProgress(activity) else -1

    /**
     * Starts the activity only when some app can resolve the intent, and tells the script whether
     * a launch happened. Any exception, such as one from parsing or starting the link, returns
     * false.
     */
    @JavascriptInterface
    fun canStartDeepLink(deeplink: String): Boolean {
        if (!isAllowedUrl()) return false
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
            val canResolveIntent = IntentUtils.canResolveIntent(activity, intent)
            if (canResolveIntent) {
                // Only links starting with "zallerex" get NEW_TASK, since a non-activity context may
                // need it to start an activity.
                if (deeplink.startsWith("zallerex")) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                activity.startActivity(intent)
            }
            return canResolveIntent
        } catch (e: Exception) {
            return false
        }
    }
}
