/*
 * Each call builds its ioRequest at once and wraps it with cacheSingle. The banner, bonus and
 * package calls turn that Single into an Observable. The user id is read from userSession when the
 * function is called, so a request carries whatever id the session holds then.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.common.util.MapBuilder
import com.zallerex.mobikeapp.data.BannerDataInfo
import com.zallerex.mobikeapp.data.PaymentBonusInfoResponse
import com.zallerex.mobikeapp.data.UpdateAutoReNew
import com.zallerex.mobikeapp.data.UserMemberInfoResponse
import com.zallerex.mobikeapp.data.UserStateCheckResponse
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The member and wallet requests that [MemberRepository] makes of the signed-in user.
 */
fun ApiHub.fetchAutoReNew(month: Int): Single<UpdateAutoReNew> =
        cacheSingle(okHttpClient.ioRequest("/api/v2/member/autorenew.do",
                MapBuilder.buildMap("userid", userSession.userId, "month", month), UpdateAutoReNew.Companion))

/**
 * Unlike the rest, takes the account id and token from its arguments instead of the session.
 */
fun ApiHub.checkUserState(accountId: String, token: String): Single<UserStateCheckResponse> =
        cacheSingle(okHttpClient.ioRequest("/api/v2/user/checkuserstate.do",
                MapBuilder.buildMap("userid", accountId, "accesstoken", token), UserStateCheckResponse.Companion))

/**
 * toObservable emits the one answer and completes, or passes on the error.
 */
fun ApiHub.getBannerInfo(): Observable<BannerDataInfo> =
        cacheSingle(okHttpClient.ioRequest("/api/v2/wallet/banner.do",
                MapBuilder.buildMap("userid", userSession.userId), BannerDataInfo.Companion)).toObservable()

fun ApiHub.getPaymentBonusInfo(): Observable<PaymentBonusInfoResponse> =
        cacheSingle(okHttpClient.ioRequest("/api/v2/wallet/paymentbonusinfo.do",
                MapBuilder.buildMap("userid", userSession.userId), PaymentBonusInfoResponse.Companion)).toObservable()

fun ApiHub.getUserMemberPackageInfo(): Observable<UserMemberInfoResponse> =
        cacheSingle(okHttpClient.ioRequest("/api/v2/member/userpackageinfo.do",
                MapBuilder.buildMap("userid", userSession.userId), UserMemberInfoResponse.Companion)).toObservable()
