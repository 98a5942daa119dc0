/*
 * Supplies the app's implementations of a route provider interface: feature flags read from
 * experiment settings, a splash property or a stored preference, and Intents built for the app's
 * own screens. Most Intent builders pass their arguments unchanged to a screen's createIntent
 * factory or to a plain explicit Intent. getTermsIntent and getWebViewIntent first choose or
 * adjust the URL they load. No state is held here, so the methods may be called in any order.
 */
package com.zallerex.mobikeapp.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.activity.login.RegisterFreeTryOutActivity
import com.zallerex.mobikeapp.activity.pay.CreditCardSelectActivity
import com.zallerex.mobikeapp.activity.pay.I18nMembershipSelectActivity
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.mobikeapp.exp.ExpFeatures
import com.zallerex.mobikeapp.splash.SplashActivityBase
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity
import com.zallerex.mobikeapp.util.ConfigManager
import com.zallerex.mobikeapp.util.WebViewConfig
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.mobikeapp.web.VerifyStateWebActivity
import com.zallerex.android.AppPreferences
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.value
import com.sankuai.meituan.android.knb.KnbManager
import com.synovia.yi.activity.ChatActivity
import zallerex.android.common.services.route.RouteProvider
import org.snailya.kotlinparsergenerator.d

class AppRouteService : RouteProvider {
    /**
     * Always reports false, whatever the settings.
     */
    override fun isFeatureEnabled(): Boolean = false

    // The splash that getSplashIntent opens is started with launchedByWeChat set.
    override fun isSplashStartupSelected(): Boolean = SplashActivityBase.launchedByWeChat

    override fun isMqttLongConnectEnabled(): Boolean = ExpFeatures.isUseMqtt

    override fun isButtonNumbersEnabled(): Boolean = ExpFeatures.isShowTwoHintButtons

    /**
     * Reads the "openSSL" preference from the app's preference file and falls back to true when it
     * was never written; the cast assumes the stored value is a Boolean.
     */
    override fun isOpenSslEnabled(): Boolean {
        return PreferenceDefaultSubject(AppPreferences.getPreferencesName(), "openSSL", true, d.c())
                .value as Boolean
    }

    /**
     * Returns an empty string instead of null when no app info is available.
     */
    override fun getKnbAppVersion(): String {
        return KnbManager.getAppInfo()?.appVersion ?: ""
    }

    override fun reportIconOpen(index: Int) {
        AdxTracker.reportMainPageAction(index, FrontEnd.ActionType.OPEN_PAGE, FrontEnd.EntityType.ICON)
    }

    override fun getVerifyStateIntent(context: Context, state: String, type: String, from: String): Intent {
        return VerifyStateWebActivity.createIntent(context, state, type, from)
    }

    override fun getCreditCardSelectIntent(context: Context, sourceType: Int, selectedIndex: Int, showAll: Boolean): Intent {
        return CreditCardSelectActivity.createIntent(context, sourceType, selectedIndex, showAll)
    }

    override fun getMembershipSelectIntent(context: Context): Intent = I18nMembershipSelectActivity.createIntent(context)
    /**
     * Loads the user terms page when location services are available, else the help page for the
     * "terms" topic; an extra asks the WebView to prefer X5.
     */
    override fun getTermsIntent(context: Context): Intent {
        val url = if (LocationServices.isAvailable) {
            H5UrlBuilder.buildUserTermsUrl()
        } else {
            H5UrlBuilder.buildHelpPageUrl("terms")
        }
        return WebViewConfig.builderForUrl(url).build().putExtra("isPreferX5", true)
    }

    override fun getChatIntent(context: Context): Intent = Intent(context, ChatActivity::class.java)
    override fun getMainTabIntent(context: Context): Intent = Intent(context, MainTabActivity::class.java)
    override fun getRegisterFreeTryOutIntent(context: Context): Intent = Intent(context, RegisterFreeTryOutActivity::class.java)

    /**
     * A null page id is passed on as an empty string, and the context argument is not used.
     */
    override fun getSplashIntent(context: Context, splashPageId: String?): Intent {
        return SplashActivityBase.buildIntent(true, splashPageId ?: "", null)
    }

    override fun getWebViewIntent(url: String, sourceType: String?, checkDomain: Boolean): Intent {
        val uri = Uri.parse(url)
        // The country ISO code and another slash are appended only when the domain check is on,
        // the host ends in either listed domain and the URL ends in a slash. With country "de", a
        // URL ending ".../" loads ".../de/"; every other URL is opened as given.
        if (checkDomain
                && (uri.host!!.endsWith("zallerex.com") || uri.host!!.endsWith("zallerex.io"))
                && url.endsWith("/")) {
            val s = url + ConfigManager.instance.country.iso + "/"
            return BaseWebViewActivity.createIntent(sourceType, s)
        }
        return BaseWebViewActivity.createIntent(sourceType, url)
    }

    override fun getDirectWebIntent(context: Context): Intent {
        // Uses an empty source type for the direct-link page, the root of the direct host.
        return BaseWebViewActivity.createIntent("", H5UrlBuilder.buildDirectUrl("")!!)
    }
}
