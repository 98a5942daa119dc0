/*
 * Builds the addresses of the web pages the app opens. Most methods fill a UrlParams with the
 * rider's id and token, the city, the country and any values the call needs. They then pass a path
 * template, a domain segment and those params to buildUrl, buildHostUrl or buildAbsoluteUrl.
 * buildAbsoluteUrl is where that path ends: it adds lang, citycode, countryid and belongid, fills
 * the language into the path's placeholder, and joins scheme, host, domain, path and query. The
 * environment switches return fixed strings instead, and buildRedeemCardUrl and buildActivityUrl
 * append to a caller's URL with OkHttp's HttpUrl. All values are read from shared singletons at
 * call time, so each call reflects the current account, location and config.
 */
package com.zallerex.mobikeapp.web

import android.content.Context
import android.text.TextUtils
import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.net.network.okhttp.ApiClient
import com.zallerex.mobikeapp.passport.mtpass.RiskParamNetFactory
import com.zallerex.mobikeapp.pay.net.ZallerexPayApi
import com.zallerex.mobikeapp.ui.SaveMeLastRideStore
import com.zallerex.mobikeapp.util.AccountManager
import com.zallerex.mobikeapp.util.ConfigManager
import com.zallerex.mobikeapp.util.LocationProviderHolder
import com.zallerex.mobikeapp.util.UserAccountManager
import com.zallerex.mobikeapp.util.UserPreferences
import com.sankuai.common.utils.NetworkUtils
import zallerex.android.common.services.ServiceLocator
import okhttp3.HttpUrl
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.ConcurrentHashMap

/**
 * As a Kotlin object there is one shared instance, and it keeps no state between calls; every
 * builder reads the account, location and config singletons again each time it runs.
 */
object H5UrlBuilder {
    /** The builder itself, as its callers reach it (H5UrlBuilder.instance.buildXxxUrl()). */
    @JvmField
    val instance = this

    /**
     * buildAbsoluteUrl uses this for both the assembled URL and its fallback string, so changing
     * it changes every URL built there, but not the fixed strings returned by the environment
     * switches.
     */
    fun scheme(): String = "https"

    /**
     * Returns a fixed string; no environment switch and no parameters are applied.
     */
    fun getDuibaHomeUrl(): String {
        return "https://home.m.duiba.com.cn"
    }


    /**
     * Holds a query key and value that buildSearchScopeUrl and buildPersonalUrl add as barType=on,
     * which puts actionbar=1 in those URLs.
     */
    interface ActionBarHolder{
        companion object {
            val barType = "actionbar"
            private const val off = "0"
            val on = "1"
        }
    }

    /**
     * RiskParamNetFactory.currentEnvironment() picks the result: 1 returns the first constant, any
     * other value the second. Nothing is appended, so these pages get none of the lang, citycode
     * or id parameters.
     */
    fun buildAwpUrl(): String{
        return when (RiskParamNetFactory.currentEnvironment()) {
            1 -> "https://m.example/awp/hfe/block/29f6ff78c43c/46036/index.html"
            else -> "http://m.test.example/awp/hfe/block/st/index.html?cube_h=ce29ada4a512&cube_i=2954"
        }
    }

    /**
     * Same switch as buildAwpUrl. The whole query, including the percent-encoded return link, is
     * part of the constant and is not built through UrlParams.
     */
    fun buildCancelAccountUrl():String{
        return when (RiskParamNetFactory.currentEnvironment()) {
            1 -> "https://passport.example/useraccount/cancel?appName=zallerex&risk_app=116&risk_partner=318&risk_platform=4&succ_url=zallerex%3A%2F%2Fhome%2F"
            else -> "http://passport.staging.example/useraccount/cancel?appName=zallerex&risk_app=116&risk_partner=318&risk_platform=4&succ_url=zallerex%3A%2F%2Fhome%2F"
        }

    }

    /**
     * Same switch: environment 1 yields the https string, anything else the http one.
     */
    fun buildChangePhoneUrl():String{
        return when (RiskParamNetFactory.currentEnvironment()) {
            1 -> "https://passport.example/useraccount/changephone"
            else -> "http://passport.test.example/useraccount/changephone"
        }
    }


    /**
     * state goes in as certificationstate unless it is empty, because UrlParams.put drops empty
     * values; buildAbsoluteUrl then adds the common parameters.
     */
    fun buildAuthFaceUrl(state : String) : String{
        val params = UrlParams()
        params.put("certificationstate",state)
        return buildAbsoluteUrl(ApiClient.deviceId,"/auth_face/%s/index.html","/app",params)
    }

    /**
     * Passes null params; buildAbsoluteUrl creates a fresh UrlParams, so the common parameters are
     * still added.
     */
    fun buildAuthManualUrl() : String{
        return buildAbsoluteUrl(ApiClient.deviceId,"/auth_manual/%s/index.html","/app",null)
    }

    fun buildSearchScopeUrl() : String{
        val params = UrlParams()
        params.put(ActionBarHolder.barType,ActionBarHolder.on)
        return buildAbsoluteUrl(ApiClient.deviceId,"/search_scope/%s/index.html","/app",params)
    }

    fun buildRedPocketEducardUrl() : String{
        return buildAbsoluteUrl(ApiClient.deviceId,"/redpocket_educard/%s/index.html","/app",null)
    }

    /**
     * cityCode here is the location provider's city name. buildAbsoluteUrl later adds a lower-case
     * citycode from the launch config, and both keys appear because map keys are case-sensitive.
     */
    fun buildChargeExplainUrl() : String{
        val params = UrlParams()
        params.put("cityCode", LocationProviderHolder.getProvider().cityName)
        return buildUrl("/charge_explain/%s/index.html", "/h5", params)
    }

    fun buildRedPocketDepositUrl(bikeCode:String):String{
        val params = UrlParams()

        // Latitude, longitude and citycode are added only when a last position is known; without
        // one the page gets none of the three from this block.
        LocationProviderHolder.getProvider().lastLatLng?.let {
            params.put("latitude", it.latitude.toString())
            params.put("longitude", it.longitude.toString())
            // This citycode can be replaced: buildAbsoluteUrl puts the launch config's cityCode
            // under the same key, and this city name survives only when that value is null or
            // empty.
            params.put("citycode", LocationProviderHolder.getProvider().cityName)
        }

        params.put("userId", ServiceLocator.getAccount().userInfo.userId)
        params.put("bikeCode", bikeCode)
        // platform is the constant 1 in every builder here that sets it.
        params.putInt("platform", 1)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)

        return buildAbsoluteUrl(ApiClient.deviceId, "/redpocket_deposit/%s/index.html", "/app", params)
    }

    fun buildPocketShareUrl(): String {
        val params = UrlParams()
        // time and free come from the operation config's red-packet settings; a missing config,
        // red-packet entry or value sends 0 for that key instead of leaving it out.
        params.putLong("time", InstanceHolderB.getInstance().operationConfigHolder.getValue()?.redPacket?.minRidingTime ?: 0)
        params.putLong("free", InstanceHolderB.getInstance().operationConfigHolder.getValue()?.redPacket?.freeTime ?: 0)
        return buildUrl("/pocket_share/%s/index.html", "/h5", params)
    }

    fun buildRedPacketGuideUrl(): String {
        val params = UrlParams()
        params.putLong("time", InstanceHolderB.getInstance().operationConfigHolder.getValue()?.redPacket?.minRidingTime ?: 0)
        params.putLong("free", InstanceHolderB.getInstance().operationConfigHolder.getValue()?.redPacket?.freeTime ?: 0)
        return buildUrl("/red_packet_guide/%s/index.html", "/mtbike", params)
    }

    /**
     * country is the caller's value and is a separate key from the countryid that buildAbsoluteUrl
     * adds from the operation config.
     */
    fun buildRidingTrackUrl(orderId: String, country:Int): String {
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        params.put("orderid", orderId)
        params.putInt("country", country)
        return buildUrl("/ridingtrack/%s/index.html","/app", params)
    }

    fun buildTicketUrl():String{
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.put("citycode", LocationProviderHolder.getProvider().cityName)
        params.putInt("currency", UserPreferences.getInstance().currency.id)
        return buildUrl("/ticket/%s/index.html", "/h5", params)
    }

    /**
     * buildHelpUrl prefixes /help, so the template becomes /help/%s/QueryPayBack.html before the
     * language is filled in.
     */
    fun buildQueryPayBackUrl():String{
        return buildHelpUrl("/%s/QueryPayBack.html")
    }

    /**
     * Differs from buildUserGuideUsageUrl and buildUserGuideFirstUrl only in index: 6 here, 3 and
     * 0 there, each with type 2.
     */
    fun buildUserGuideIndexSixUrl():String {
        val params = UrlParams()
        params.putInt("type", 2)
        params.putInt("index", 6)
        return buildUrl("/user_guide/%s/index.html", "/h5", params)
    }

    fun buildCustomServiceUrl():String{
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        return buildUrl("/custom_service/%s/index.html", "/h5", params)
    }

    /**
     * Relies on buildUrl's defaults: the /app domain and no caller params.
     */
    fun buildDownloadUrl():String{
        return buildUrl("/download/%s/index.html")
    }

    /**
     * Same page and domain as buildDownloadUrl. An empty code is dropped by put, which gives the
     * same query as buildDownloadUrl.
     */
    fun buildInvitationUrl(code:String):String{
        val params = UrlParams()
        params.put("invitationCode", code)
        return buildUrl("/download/%s/index.html", "/app", params)
    }

    /**
     * p and t go in as given even when zero, because putInt has no emptiness check.
     */
    fun buildRedPacketProblemUrl(p:Int,t:Int):String{
        val params = UrlParams()
        params.putInt("p", p)
        params.putInt("t", t)
        return buildHelpUrlWithParams("/%s/redPacketProblem.html", params)
    }

    fun buildTrackUrl(tab: String?): String {
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.put("citycode", LocationProviderHolder.getProvider().cityName)
        // currencyid here comes from the user manager's current user, not from UserPreferences as
        // in buildTicketUrl.
        params.putInt("currencyid", InstanceHolderB.getInstance().userManager.currentUser().currency.id)
        // put would drop an empty tab anyway, so a null tab and an empty one give the same result.
        if (!TextUtils.isEmpty(tab)) {
            params.put("tab", tab)
        }
        // %1\$s is the indexed form of %s; with the single language argument, String.format fills
        // both the same way.
        return buildUrl("/track/%1\$s/index.html", "/h5", params)
    }

    fun buildThreeAccountUrl():String{
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        // The domain is empty, so the path follows the host directly; buildThreeAccountEditUrl
        // differs only by type=edit.
        return buildUrl("/car/three_account/%1\$s/index.html", "", params)
    }

    fun buildThreeAccountEditUrl():String{
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.put("type", "edit")
        return buildUrl("/car/three_account/%1\$s/index.html", "", params)
    }

    // The wallet's card-redeem page: the link the payment info names, with the rider's id and token.
    fun buildRedeemCardUrl(url: String): String {
        // HttpUrl.parse returns null for a string it can't read as an http or https URL, and the
        // chain then returns url unchanged. addQueryParameter percent-encodes the values. No lang,
        // citycode or country parameters are added here.
        return HttpUrl.parse(url)?.newBuilder()
            ?.addQueryParameter("userid", ServiceLocator.getAccount().userInfo.userId)
            ?.addQueryParameter("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
            ?.build()?.toString() ?: url
    }

    // The wallet's moped-battery return page; its path follows the wallet pages' (no other evidence).
    fun buildMopedBatteryUrl(): String {
        // Puts the same keys as buildTicketUrl except currency.
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.put("citycode", LocationProviderHolder.getProvider().cityName)
        return buildUrl("/moped_battery/%1\$s/index.html", "/h5", params)
    }

    // The wallet's after-sale (support) page; its path follows the wallet pages' (no other evidence).
    fun buildAfterSaleUrl(): String {
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        return buildUrl("/after_sale/%1\$s/index.html", "/h5", params)
    }

    fun buildMyWalletUrl():String{
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        return buildUrl("/mywallet/%1\$s/index.html", "/h5", params)
    }

    fun buildActivityUrl(activityId: String, path : String):String{
        // path is a complete URL, not a template: activityId and userId are appended to it. An
        // unparsable path or any exception returns path exactly as passed.
        return try {
            var builder= HttpUrl.parse(path)?.newBuilder()
            builder=builder?.addQueryParameter("activityId",activityId)
            builder=builder?.addQueryParameter("userId", ServiceLocator.getAccount().userInfo.userId)
            builder?.build()?.toString()?:path
        } catch (e: Exception) {
            path
        }
    }

    fun buildMemberRightsUrl(memberLevel : Int,showRefundButton:Boolean,userConnectionRole:Int):String{
        val params = UrlParams()
        params.putInt("memberLevel",memberLevel)
        // showRefundButton travels as 1 or 0, not as the true or false that putBoolean would
        // write.
        params.putInt("showRefundButton",if(showRefundButton) 1 else 0)
        params.put("accesstoken",ServiceLocator.getAccount().userInfo.accessToken)
        params.putInt("userConnectionRole",userConnectionRole)
        return buildUrl("/member_rights/%s/index.html", "/app", params)
    }

    fun buildUserInfoUrl(): String {
        val params = UrlParams()
        // The path fixes zh instead of a placeholder, so the path's language never changes; the
        // lang parameter is still added.
        return buildUrl("/user_info/zh/index.html", "/vendor", params)
    }

    fun buildCarPayUrl(
        payID: String,
        fee: Int,
        support: String,
        title: String
    ): String {

        // buildCarBikePayUrl and buildForegiftUrl put these same ten parameters and differ only in
        // path; only this path takes a language placeholder, since theirs fix zh.
        val params = UrlParams()
        params.put("userId", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.putInt("platform", 1)
        params.put("payId", payID)
        params.put("title", title)
        params.putInt("fee", fee)
        params.put("cityCode", LocationProviderHolder.getProvider().cityName)
        // deviceSize is the constant 3 in each builder here that sets it.
        params.putInt("deviceSize", 3)
        params.putInt("country", UserPreferences.getInstance().country.id)
        params.put("supportPaySource", support)

        return buildUrl("/car_pay/%1\$s/index.html", "/h5", params)
    }

    fun buildIllegalParkingUrl(lastOrderId: String): String {
        val params = UrlParams()
        params.put("userId", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.putInt("platform", 1)
        params.put("citycode", LocationProviderHolder.getProvider().cityName)
        params.putInt("country", UserPreferences.getInstance().country.id)
        params.put("bcoOrderId", lastOrderId)

        // The domain is empty because the path itself starts with /mtbike; lastOrderId is sent as
        // bcoOrderId.
        return buildUrl("/mtbike/illegal_parking/%s/index.html", "", params)
    }

    fun buildParkingRulesUrl(): String {
        val params = UrlParams()
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.putInt("platform", 1)
        return buildAbsoluteUrl(
            ApiClient.deviceId, "/parking_rules/%s/index.html", "/vendor", params
        )
    }

    fun buildSpockParkingRulesUrl(): String {
        // Fixed zh path and null params, so only the common parameters are appended.
        return buildAbsoluteUrl(
            ApiClient.deviceId, "/spock/parkingrules/zh/index.html", "", null
        )
    }

    fun buildCarBikePayUrl(
        payID: String,
        fee: Int,
        support: String,
        title: String
    ): String {

        val params = UrlParams()
        params.put("userId", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.putInt("platform", 1)
        params.put("payId", payID)
        params.put("title", title)
        params.putInt("fee", fee)
        params.put("cityCode", LocationProviderHolder.getProvider().cityName)
        params.putInt("deviceSize", 3)
        params.putInt("country", UserPreferences.getInstance().country.id)
        params.put("supportPaySource", support)

        return buildUrl("/car/pay/zh/index.html", "", params)
    }

    fun buildForegiftUrl(
        payID: String,
        fee: Int,
        support: String,
        title: String
    ): String {

        val params = UrlParams()
        params.put("userId", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.putInt("platform", 1)
        params.put("payId", payID)
        params.put("title", title)
        params.putInt("fee", fee)
        params.put("cityCode", LocationProviderHolder.getProvider().cityName)
        params.putInt("deviceSize", 3)
        params.putInt("country", UserPreferences.getInstance().country.id)
        params.put("supportPaySource", support)

        return buildUrl("/car/foregift/zh/index.html", "", params)
    }

    fun buildAppraiseUrl(orderId: String?, title: String?, evaluate: Int?): String? {

        val params = UrlParams()
        params.put("userId", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.putInt("platform", 1)
        params.put("title", title)
        params.put("cityCode", LocationProviderHolder.getProvider().cityName)
        params.putInt("deviceSize", 3)
        params.putInt("country", UserPreferences.getInstance().country.id)
        params.put("orderId", orderId)
        // isEvalute is true only when evaluate is exactly 1; null, 0 or 2 all give false. A null
        // title or orderId is left out by put.
        params.putBoolean("isEvalute", evaluate != null && evaluate == 1);
        return buildUrl("/car/appraise/%1\$s/index.html", "", params)
    }

    fun buildCarUserAuthUrl(): String {
        return buildUrl("/car/user_auth/zh/index.html", "", null)
    }

    fun buildDLAuthUrl(): String {
        // The route after # stays in the path, and buildAbsoluteUrl appends ? and the common
        // parameters after it, so they end up inside the fragment text rather than in the URL's
        // query. The IDAuth and ResultPage builders below work the same way.
        return buildUrl("/car/user_auth/zh/index.html#/DLAuth", "", null)
    }

    fun buildIdAuthUrl(isBikeAuth: Boolean, name: String, id: String): String {
        val params = UrlParams()
        // isbikeauth is written as true or false; an empty name or id is left out.
        params.putBoolean("isbikeauth", isBikeAuth)
        params.put("realname", name)
        params.put("idcard", id)
        return buildUrl("/car/user_auth/zh/index.html#/IDAuth", "", params)
    }

    fun buildAuthResultUrl(source: String): String {
        val params = UrlParams()
        params.put("errsource", source)
        return buildUrl("/car/user_auth/zh/index.html#/ResultPage", "", params)
    }

    fun buildForegiftReturnUrl(balanceCent: Long): String {
        val params = UrlParams()
        // putLong writes balanceCent unchanged, with no unit conversion.
        params.putLong("balanceCent", balanceCent)
        return buildUrl("/car/foregift_return/zh/index.html", "", params)
    }

    /**
     * Same path and parameters as buildCarPricingRulesUrl, plus carTypeId.
     */
    fun buildPricingRulesUrl(carTypeId: Int): String {
        val params = UrlParams()
        params.put("userId", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.putInt("platform", 1)
        params.put("cityCode", LocationProviderHolder.getProvider().cityName)
        params.putInt("deviceSize", 3)
        params.putInt("country", UserPreferences.getInstance().country.id)
        params.putInt("carTypeId", carTypeId)
        return buildUrl("/car/pricing_rules/zh/index.html", "", params)
    }

    fun buildCarPricingRulesUrl(): String {
        val params = UrlParams()
        params.put("userId", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.putInt("platform", 1)
        params.put("cityCode", LocationProviderHolder.getProvider().cityName)
        params.putInt("deviceSize", 3)
        params.putInt("country", UserPreferences.getInstance().country.id)
        return buildUrl("/car/pricing_rules/zh/index.html", "", params)
    }

    fun buildCarHelpsUrl(): String {
        val params = UrlParams()
        params.put("userId", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.putInt("platform", 1)
        params.put("cityCode", LocationProviderHolder.getProvider().cityName)
        params.putInt("deviceSize", 3)
        params.putInt("country", UserPreferences.getInstance().country.id)
        // key 5 and index 0 are fixed; buildHelpsUrl uses key 5 with index 1 on the /h5 helps
        // page.
        params.putInt("key", 5)
        params.putInt("index", 0)
        return buildUrl("/car/helps/zh/index.html", "", params)
    }

    fun buildCarHelpsGuideUrl(): String {
        val params = UrlParams()
        return buildUrl("/car/helps/zh/index.html?key=6&index=1#/guide", "", params)
    }

    fun buildCarCustomServiceUrl(): String {
        val params = UrlParams()
        params.put("userId", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.putInt("platform", 1)
        params.put("cityCode", LocationProviderHolder.getProvider().cityName)
        params.putInt("deviceSize", 3)
        params.putInt("country", UserPreferences.getInstance().country.id)
        return buildUrl("/car/custom_service/zh/index.html", "", params)
    }

    fun buildCancelOrderUrl(bookingId: String): String {
        val params = UrlParams()
        params.put("userId", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.putInt("platform", 1)
        params.put("cityCode", LocationProviderHolder.getProvider().cityName)
        params.putInt("deviceSize", 3)
        params.putInt("country", UserPreferences.getInstance().country.id)
        params.put("bookingId", bookingId)
        return buildUrl("/car/cancel_order/zh/index.html", "", params)
    }

    fun buildCarOrderDetailUrl(orderId: String?): String {
        val params = UrlParams()
        // A null orderId is simply left out by put.
        params.put("orderId", orderId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        return buildUrl("/car/order_detail/zh/index.html", "", params)
    }

    fun buildCarCouponUrl(couponId: String?): String {
        val params = UrlParams()
        params.put("couponId", couponId)
        return buildUrl("/car/car_coupon/zh/index.html", "", params)
    }

    /**
     * The return type is nullable, although buildUrl returns a non-null String.
     */
    fun buildCarInvoiceUrl(): String? =
        buildUrl("/car/car_mc_invoice/%s/index.html", "", null)

    fun buildUnloginTermPopUrl(): String {
        // NetworkUtils.isConnected is checked at call time; when offline, the caller gets a page
        // bundled in the app's assets instead of a server page.
        return if (NetworkUtils.isConnected(zallerexApp)) {
            buildUrl("/vendor/unlogin_term_pop/%s/index.html", "", null)
        } else {
            "file:///android_asset/html/nonet-termpop.html";
        }
    }

    fun buildOrderUrl(orderId: String?, isEbike: Boolean): String? {
        val params = UrlParams()
        // is_first mirrors the boolean is_store_care_show in the settings_prefs SharedPreferences,
        // or false when that key is absent; buildMallSkipUrl reads the same flag.
        params.putBoolean("is_first",AppContext.getAppContext().getSharedPreferences("settings_prefs",Context.MODE_PRIVATE).getBoolean("is_store_care_show",false))
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        params.put("orderid", orderId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.put("citycode", LocationProviderHolder.getProvider().cityName)
        params.putInt("hasVIPCard", if(UserAccountManager.getInstance().isVipMember) 1 else 0)
        // There are three outcomes: no deposit config sends 120; a config whose cardFreeRideTime
        // is null sends 0; otherwise its value is sent, so 60 sends 60.
        params.putLong("cardFreeRideTime", if (ConfigManager.instance.depositConfig != null) ConfigManager.instance.depositConfig?.cardFreeRideTime ?: 0 else 120)
        params.putInt("noAuthPayOnOff", if (ZallerexPayApi.isOpenWxNoAuthPay()) 1 else 0)
        params.putInt("country", ConfigManager.instance.country.id)
        params.putInt("currencyid", UserPreferences.getInstance().currency.id)
        params.putInt("memberLevel",UserAccountManager.getInstance().memberLevel)
        // isEbike only switches the path; both variants carry the same parameters.
        return if (isEbike) {
            return buildUrl("/ebike_order/%s/index.html", "/h5", params)
        } else {
            return buildUrl("/order/%s/index.html", "/h5", params)
        }
    }

    fun buildRefundCodeUrl(code:Int): String {
        val params = UrlParams()
        params.putInt("code",code)
        return buildUrl("/refund/%s/index.html", "/h5",params)
    }

    fun buildAppendUserInfoUrl(showEmptyButton : Boolean): String? {
        val params = UrlParams()
        // showEmptyButton is written as 1 or 0.
        if(showEmptyButton)params.putInt("showEmptyButton",1)
        else params.putInt("showEmptyButton",0)
        return buildUrl("/append_userinfo/%s/index.html", "/h5",params)
    }

    fun buildGoAuthNameUrl(): String? {
        val params = UrlParams()
        // Passes an empty UrlParams rather than null; both give the same query, since
        // buildAbsoluteUrl replaces null with a new instance.
        return buildAbsoluteUrl(ApiClient.deviceId, "/authName/goAuthName/%s/index.html", "/app", params)
    }

    fun buildResultAuthNameUrl(): String? {
        val params = UrlParams()
        return buildAbsoluteUrl(ApiClient.deviceId, "/authName/resultAuthName/%s/index.html", "/app", params)
    }

    fun buildMicrobusCouponUrl(amount : Int,couponId : String,applicationId:String): String? {
        val params = UrlParams()
        params.put("applicationId",applicationId)
        params.putInt("amount",amount)
        params.put("couponId",couponId)
        // The microbus paths have no language placeholder and the domain is empty, so the path
        // follows the host directly. amount is kept even when 0.
        return buildAbsoluteUrl(ApiClient.deviceId, "/microbus/coupon", "", params)
    }

    fun buildMicrobusQrcodeUrl(orderId :String,ticketCode:String,applicationId:String): String? {
        val params = UrlParams()
        params.put("applicationId",applicationId)
        params.put("ticketCode",ticketCode)
        params.put("orderId",orderId)
        return buildAbsoluteUrl(ApiClient.deviceId, "/microbus/qrcode", "", params)
    }

    fun buildMicrobusCostUrl(orderId :String,applicationId:String): String? {
        val params = UrlParams()
        params.put("applicationId",applicationId)
        params.put("orderId",orderId)
        return buildAbsoluteUrl(ApiClient.deviceId, "/microbus/cost", "", params)
    }

    fun buildRefundUrl(): String {
        val params = UrlParams()
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        params.put("cityCode", LocationProviderHolder.getProvider().cityName)
        // The subject's current value is turned into a nullable. When it or its cityAutoPay is
        // null, the template yields an empty string, which put drops, so autoPay is left out
        // rather than sent empty.
        val stateAutoPay = ApiManager.getInstance().wallet.memberInfoSubject.getValue().toNullable()
        params.put("autoPay", "${stateAutoPay?.cityAutoPay ?: ""}")
        return buildUrl("/vendor/refund/%s/index.html","", params)
    }

    fun buildProtocolUrl(): String {
        // The path fixes zh, so the language does not vary; buildHelpUrl prefixes /help.
        return buildHelpUrl("/zh/zallerexMicrobusUserProtocol.html")
    }


    fun buildUserGuideUrl(): String? {
        return buildAbsoluteUrl(ApiClient.deviceId, "/spock/spockuserguide/%s/index.html", "", null)
    }

    /**
     * Defaults to the /app domain and no params; every call ends in buildAbsoluteUrl with
     * ApiClient.baseUrl as host.
     */
    fun buildUrl(path: String, domain: String = "/app", params: UrlParams? = null): String =
        buildHostUrl(path, domain, params)


    fun buildCreditImproveUrl(): String {
        return buildUrl("/creditscore/%s/index.html#/improve","/h5")
    }

    fun buildAboutUsUrl(): String {
        val params = UrlParams()
        // version is a constant in this code and is not read from the installed package at run
        // time.
        params.put("version", "8.34.1")
        return buildUrl("/aboutus/%s/index.html", "/app", params)
    }

    fun buildParkReportUrl(): String? {
        val params = UrlParams()
        LocationProviderHolder.getProvider().lastLatLng?.let {
            params.put("latitude", it.latitude.toString())
            params.put("longitude", it.longitude.toString())
            params.put("citycode", LocationProviderHolder.getProvider().cityName)
        }
        // A null lastOrderId becomes an empty string, which put skips, so the key is absent rather
        // than empty.
        params.put("orderid", SaveMeLastRideStore.lastOrderId ?: "")
        params.putInt("platform", 1)
        return buildUrl("/vendor/park_report/%s/index.html", "", params)
    }

    fun buildApplyParkingUrl(): String? {
        return buildAbsoluteUrl(ApiClient.deviceId, "/spock/applyparking/%s/index.html", "", null)
    }

    fun buildDiscountGuideUrl(): String? {
        return buildAbsoluteUrl(ApiClient.deviceId, "/spock/discount_userguide/zh/index.html", "", null)
    }

    fun buildSpockPriceRuleUrl(): String {
        // Passes ApiClient.baseUrl directly, which is what buildHostUrl would pass; the escooter
        // builders below do the same.
        return buildAbsoluteUrl(ApiClient.baseUrl, "/spock_price_rule/%s/index.html", "/mtbike", null)
    }

    fun buildEscooterEduShortUrl(): String {
        return buildAbsoluteUrl(ApiClient.baseUrl, "/escooter_edu_short/%s/index.html", "/vendor", null)
    }

    fun buildEscooterEduLongUrl(): String {
        return buildAbsoluteUrl(ApiClient.baseUrl, "/escooter_edu_long/%s/index.html", "/vendor", null)
    }

    fun buildEscooterPricingRulesUrl(): String {
        return buildAbsoluteUrl(ApiClient.baseUrl, "/escooter_pricing_ruls/%s/index.html", "/vendor", null)
    }

    fun buildEscooterOrderUrl(orderId: String, bikeId: String): String {
        val params = UrlParams()
        params.put("orderid", orderId)
        params.put("bikeId", bikeId)
        return buildAbsoluteUrl(ApiClient.baseUrl, "/escooter_order/%s/index.html", "/vendor", params)
    }

    fun buildDirectUrl(url: String): String? {
        // url is used as the path template and goes through String.format with the language. A %s
        // in it is filled, and any other % sequence is read as a format specifier, so url must
        // contain no other %. Only the common parameters are added.
        return buildAbsoluteUrl(ApiClient.deviceId, url, "", null)
    }

    fun buildDiscountUrl(url: String, discount: Int): String? {
        val params = UrlParams()
        params.putInt("discount", discount)
        return buildAbsoluteUrl(ApiClient.deviceId, url, "", params)
    }

    fun buildCouponUrl(url: String, couponId: String): String? {
        val params = UrlParams()
        params.put("couponId", couponId)
        return buildAbsoluteUrl(ApiClient.deviceId, url, "", params)
    }

    fun buildParkPrizeUrl(): String {
        val params = UrlParams()
        // isRiding is 1 only when the riding store's current state is a RidingState.Riding, and 0
        // for any other state.
        params.putInt("isRiding", if (InstanceHolderB.getInstance().ridingStore().current() is RidingState.Riding) 1 else 0)
        return buildUrl("/park_prize/%s/index.html", "/h5", params)
    }

    fun buildIllegalFineUrl(illegalfine: String): String? {
        val params = UrlParams()
        params.put("illegalfine", illegalfine)
        return buildAbsoluteUrl(ApiClient.deviceId, "/spock/operation/%s/index.html", "", params)
    }

    fun buildLocationAppealUrl(outMPLMoney: String, orderId: String): String? {
        val params = UrlParams()
        params.put("orderId", orderId)
        params.put("outMPLMoney", outMPLMoney)
        return buildAbsoluteUrl(ApiClient.deviceId, "/spock/locationappeal/%s/index.html", "", params)
    }

    fun buildCreditScoreUrl(): String? {
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        // times is the current epoch time in milliseconds, so calls made in different milliseconds
        // yield different queries.
        params.putLong("times", System.currentTimeMillis())
        params.put("citycode", LocationProviderHolder.getProvider().cityName)
        return buildUrl("/creditscore/%s/index.html", "/h5", params)
    }

    fun buildWalletDetailUrl(): String {
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        params.putLong("times", System.currentTimeMillis())
        params.put("citycode", LocationProviderHolder.getProvider().cityName)
        return buildUrl("/wallet_detail/%s/index.html", "/h5", params)
    }

    fun buildVendorBalanceUrl(): String? {
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.put("citycode", LocationProviderHolder.getProvider().cityName)
        params.putInt("currency", UserPreferences.getInstance().currency.id)
        return buildUrl("/vendor/balance/%s/index.html", "", params)
    }

    fun buildPocketMineUrl(): String? {
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.put("citycode", LocationProviderHolder.getProvider().cityName)
        params.putInt("currency", UserPreferences.getInstance().currency.id)
        return buildUrl("/pocket_mine/%s/index.html", "/h5", params)
    }

    fun buildZallerexUserGuideUrl(): String? {
        return buildUrl("/user_guide/%s/index.html", "/h5", null)
    }

    fun buildMobiInfoUrl(): String {
        return buildUrl("/mobi_info/zh/index.html", "/h5", null)
    }

    fun buildModouListUrl(): String? {
        val params = UrlParams()
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        return buildUrl("/modou_list/%s/index.html", "/h5", params)
    }

    fun buildMallSkipUrl(): String? {
        val params = UrlParams()
        params.putBoolean("is_first",AppContext.getAppContext().getSharedPreferences("settings_prefs",Context.MODE_PRIVATE).getBoolean("is_store_care_show",false))
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        return buildUrl("/m_mall_skip/%s/index.html", "/app", params)
    }

    fun buildMobileReplacementUrl(): String? {
        return buildAbsoluteUrl(ApiClient.deviceId, "/mobile_replacement/notification_mr/%s/index.html", "/app", null)
    }

    fun buildHelpUrl(path: String): String {
        // path should start with / and may hold a language placeholder; /help is prepended and the
        // domain is always /app.
        return buildUrl("/help$path", "/app", null)
    }

    fun buildHelpUrlWithParams(path: String, params: UrlParams?): String {
        return buildUrl("/help$path", "/app", params)
    }

    fun buildHelpPageUrl(path: String): String {
        val params = UrlParams()
        // path travels as the page parameter of the /help/ index rather than as part of the
        // address. An empty path is dropped, leaving only the common parameters.
        params.put("page", path)
        return buildUrl("/help/", "/app", params)
    }

    fun buildChargeProtocolUrl(): String {
        return buildHelpUrl("/%s/ChargeProtocal.html")
    }


    fun buildUserGuideUsageUrl(): String? {
        val params = UrlParams()
        params.putInt("type", 2)
        params.putInt("index", 3)
        return buildUrl("/user_guide/%s/index.html", "/h5", params)
    }

    fun buildUserGuideFirstUrl(): String? {
        val params = UrlParams()
        params.putInt("type", 2)
        params.putInt("index", 0)
        return buildUrl("/user_guide/%s/index.html", "/h5", params)
    }


    fun buildHelpsUrl(): String {
        val params = UrlParams()
        params.putInt("key", 5)
        params.putInt("index", 1)
        return buildUrl("/helps/zh/index.html", "/h5", params)
    }

    fun buildUserTermsUrl(): String {
        val params = UrlParams()
        // This is the launch config's cityCode, the same value buildAbsoluteUrl puts under
        // citycode again.
        params.put("citycode", InstanceHolderB.getInstance().launchConfigHolder.getValue()?.cityCode)
        return buildUrl("/user_terms/%s/index.html", "/h5", params)
    }

    /**
     * source defaults to VERI_PAGE and is sent as utm_source; an empty source is dropped.
     */
    fun buildObPageUrl(source: String = "VERI_PAGE"): String {
        val params = UrlParams()
        params.put("utm_source", source)
        return buildUrl("/ob/%s/index.html", "/mtbike", params)
    }

    fun buildPersonalUrl(): String {
        val params = UrlParams()
        params.put(ActionBarHolder.barType,ActionBarHolder.on)
        return buildUrl("/personal/%s/index.html", "/mtbike", params)
    }

    fun buildPathUrl(path:String): String {
        val params = UrlParams()
        params.put("accesstoken", ServiceLocator.getAccount().userInfo.accessToken)
        params.put("citycode", InstanceHolderB.getInstance().launchConfigHolder.getValue()?.cityCode)
        params.put("userid", ServiceLocator.getAccount().userInfo.userId)
        // path is taken as a template like the others: userid, accesstoken and citycode are added,
        // then buildAbsoluteUrl appends the common set.
        return buildAbsoluteUrl(ApiClient.deviceId, path, "", params)
    }


    /**
     * Every UrlParams-based builder ends here. host and domain are concatenated into the URL's
     * host argument, path gets the language through formatWithDeviceId, and the params' toString
     * becomes the query after '?'. For host h, domain /h5, template /ticket/%s/index.html and
     * language en, the result is the scheme, then h/h5/ticket/en/index.html, then ? and the joined
     * parameters.
     */
    fun buildAbsoluteUrl(
        host: String?,
        path: String,
        domain: String,
        extraParams: UrlParams?
    ): String {
        return try {
            // A given extraParams is modified in place: the caller's instance gains the common
            // keys, and any values it already held under those keys are replaced whenever the new
            // value is non-empty.
            val params = extraParams ?: UrlParams()
            // lang is read from the app context, while the path placeholder uses ConfigManager's
            // language; the two are read separately.
            params.put("lang", AppContext.getAppContext().language)
            // put skips a null or empty cityCode, so a citycode the caller set survives only in
            // that case and is overwritten otherwise.
            params.put(
                "citycode",
                InstanceHolderB.getInstance().launchConfigHolder.getValue()?.cityCode
            )
            // countryid falls back to 0 when the operation config or its country is missing.
            // belongid comes from UserPreferences and has no fallback.
            params.putInt(
                "countryid",
                InstanceHolderB.getInstance().operationConfigHolder.getValue()?.country?.id ?: 0
            )
            params.putInt("belongid", UserPreferences.getInstance().country.id)
            // putInt never skips, so countryid and belongid always give the query content after
            // '?'. Only MalformedURLException is caught; an exception from String.format or from
            // the singletons reaches the caller.
            URL(scheme(), "$host$domain", formatWithDeviceId(path) + '?' + params).toString()
        } catch (e: MalformedURLException) {
            // Without query parameters if the URL can't be built
            "${scheme()}://$host$domain$path"
        }
    }

    fun buildHostUrl(path: String, domain: String, extraParams: UrlParams?): String {
        // Same as buildAbsoluteUrl with ApiClient.baseUrl as the host.
        return buildAbsoluteUrl(ApiClient.baseUrl, path, domain, extraParams)
    }


    // Fills the current language into the path's placeholder
    private fun formatWithDeviceId(path: String): String =
        String.format(path, ConfigManager.instance.language)

    /**
     * A string map for query parameters. Every put method refuses an empty key, put also refuses
     * an empty value, and a later put for the same key replaces the earlier value.
     */
    class UrlParams {
        // ConcurrentHashMap rejects null keys and values, and its iteration order is not insertion
        // order, so the query's key order can differ from the order of the puts.
        private val params = ConcurrentHashMap<String, String>()

        fun put(key: String, value: String?) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return
            }
            // value!! cannot throw here: TextUtils.isEmpty returns true for null, so the method
            // has already returned.
            params.put(key, value!!)
        }

        fun putBoolean(key: String, value: Boolean) {
            if (TextUtils.isEmpty(key)) {
                return
            }
            // Writes true or false; unlike put, the value itself is never skipped.
            params.put(key, value.toString())
        }


        fun putInt(key: String, value: Int) {
            if (TextUtils.isEmpty(key)) {
                return
            }
            params.put(key, value.toString())
        }

        fun putLong(key: String, value: Long) {
            if (TextUtils.isEmpty(key)) {
                return
            }
            params.put(key, value.toString())
        }


        // Joins the pairs as key=value separated by &. Keys and values are written as stored, with
        // no percent-encoding here. An empty map gives an empty string.
        override fun toString(): String {
            return with(StringBuilder()) {
                for ((key, value) in params) {
                    // isNotEmpty checks the builder, so & goes before every pair except the first.
                    if (isNotEmpty()) append("&")
                    append(key)
                    append("=")
                    append(value)
                }
                // Inside with, toString() is the StringBuilder's, and because with is inline, this
                // return leaves UrlParams.toString with that text.
                return toString()
            }
        }
    }

    /**
     * Three help-page templates with an indexed language placeholder, in the same
     * /help/<language>/ form that buildHelpUrl produces when given a /%s/ path.
     */
    interface ProtocolHolder{
        companion object {
            val urls = arrayOf("/help/%1\$s/zallerexProtocol.html",
                "/help/%1\$s/tencentProtocol.html",
                "/help/%1\$s/zhaolianProtocol.html")
        }
    }

}
