/*
 * Most members read through api on every access, so they follow whatever the hub holds at that
 * moment. featureTabs, flagStore and deviceInfo are fixed when the holder is built. Several names
 * return one object: the five session names all give api.userSession, and the config names give
 * one repository each. cityCode reads a static subject on ApiHub and is null whenever that subject
 * is null.
 */
package com.zallerex.mobikeapp.api

import android.os.Build
import com.zallerex.push.PushManager

/**
 * The app's shared services as the screens and helpers reach them: one view onto the [ApiHub] that
 * [ApiHubHolder] creates, under the names the callers use.
 */
class InstanceHolderB private constructor(@JvmField val api: ApiHub) {

    companion object {
        /**
         * Built when the companion is first touched, taking the hub that ApiHubHolder returns at
         * that moment.
         */
        @JvmField
        val instance = InstanceHolderB(ApiHubHolder.getInstance())

        @JvmStatic
        fun getInstance(): InstanceHolderB = instance
    }

    /** The launch config of the current city. */
    val launchConfigHolder: LaunchConfigRepository
        get() = api.launchConfigApi

    /** The feature tabs that the launch config switches on. */
    @JvmField
    val featureTabs: LaunchConfigRepository = api.launchConfigApi

    /** The operation config of the current region. */
    val operationConfigHolder: OperationConfigRepository
        get() = api.operationConfigApi

    val operationConfig: OperationConfigRepository
        get() = api.operationConfigApi

    /** The client of the app's API (the sync's requests). */
    val httpClient
        get() = api.http

    /** The signed-in session. */
    val loginInfoHolder: LoginManager
        get() = api.userSession

    /**
     * accountService, loginManager, userManager, login and loginInfoHolder are one session object,
     * so a change made through any of them is seen by all.
     */
    val accountService: LoginManager
        get() = api.userSession

    val loginManager: LoginManager
        get() = api.userSession

    val userManager: LoginManager
        get() = api.userSession

    val login: LoginManager
        get() = api.userSession

    /** The app's push, its token among others. */
    val pushService: PushManager
        get() = api.pushClient

    /** The account requests, among them the Yandex redirect. */
    val accountApi: AccountApi2
        get() = api.serverTimeApi

    /** The terms of service the user is asked to accept. */
    val tos: TosRepository
        get() = api.mapApi

    /** The city code last stored, null before the first one is known. */
    val cityCode: String?
        get() = ApiHub.cityCodeSubject?.getValue()

    /** The red-dot flags of the main screen and the wallet. */
    val flagStore = FlagStore()

    /**
     * Asks the live session on each call instead of caching the answer.
     */
    fun isLoggedIn(): Boolean = api.userSession.isLoggedIn

    /** The member, payment and banner info of the wallet. */
    val memberRepository: MemberRepository
        get() = api.wallet

    /** Whether the rider's account is a domestic (China) one, which gets the domestic wallet. */
    fun isDomestic(): Boolean = api.isChinaUser()

    /** Whether the insurance service is on for the rider's region. */
    fun isInsuranceSupported(): Boolean = api.isInsuranceEnabled

    /** Whether the signed-in rider has a verified phone number on the account. */
    fun isPhoneVerified(): Boolean = !api.userSession.phone.isNullOrEmpty()

    /** Whether the Mo coin is on in the current operation config. */
    fun isMoCoinEnabled(): Boolean = api.operationConfigApi.getValue()?.modouOn == true

    /** The bike ride's state. */
    fun ridingStore(): RidingManager = api.riding

    /** The phone as unlock error reports tag it: maker, model and Android version. */
    val deviceInfo = DeviceInfo("${Build.MANUFACTURER} ${Build.MODEL} ${Build.VERSION.RELEASE}")

    /**
     * The text is built once from Build fields joined by single spaces, so it stays the same while
     * the process lives.
     */
    class DeviceInfo(@JvmField val deviceInfo: String?)
}
