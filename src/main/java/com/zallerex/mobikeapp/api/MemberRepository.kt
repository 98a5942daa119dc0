/*
 * Keeps member, payment and banner info for the current user in three subjects that start as None,
 * and loads each part through the API hub. Each fetch hands its subject to whenNone together with
 * an API call whose doOnNext writes the result back into that subject. None therefore marks a part
 * as not yet loaded, and the refresh paths reset subjects to None before reloading. Member and
 * payment fetches fail with NoLoginStateException when the account service reports no login. The
 * zip methods join the single fetches into CombinedInfo or MemberPayment, and each emission of the
 * session's login observable clears the subjects and starts a combined reload.
 */
package com.zallerex.mobikeapp.api

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.zallerex.mobikeapp.data.BannerDataInfo
import com.zallerex.mobikeapp.data.BannerInfo
import com.zallerex.mobikeapp.data.MPaymentInfo
import com.zallerex.mobikeapp.data.MUserMemberInfo
import com.zallerex.mobikeapp.data.PaymentBonusInfoResponse
import com.zallerex.mobikeapp.data.UpdateAutoReNew
import com.zallerex.mobikeapp.data.UserMemberInfoResponse
import com.zallerex.mobikeapp.data.UserStateCheckResponse
import com.zallerex.mobikeapp.data.WalletLoanData
import com.zallerex.mobikeapp.data.WalletLoanResponse
import com.zallerex.mobikeapp.net.common.NoLoginStateException
import com.zallerex.rxjava.DefaultSubject
import com.zallerex.rxjava.check
import com.zallerex.rxjava.whenNone
import com.zallerex.rxjava.OptionalSubject
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Function3
import zallerex.android.common.services.ServiceLocator
import mt.protect.MTProtect
import java.util.concurrent.Callable

class MemberRepository(private val api: ApiHub) {

    @MTProtect(withInner = true)
    companion object {

    }


    /**
     * Filled by WalletLoanConsumer with the data of a wallet loan response.
     */
    @JvmField
    val walletLoanSubject = OptionalSubject<WalletLoanData>()


    @JvmField
    val paymentInfoSubject = DefaultSubject<Optional<MPaymentInfo>>(None)
    @JvmField
    val memberInfoSubject = DefaultSubject<Optional<MUserMemberInfo>>(None)
    @JvmField
    val bannerInfoSubject = DefaultSubject<Optional<BannerInfo>>(None)

    fun fetchAutoReNew(month: Int): Single<UpdateAutoReNew> = api.fetchAutoReNew(month)

    fun checkUserState(accountId: String, token: String): Single<UserStateCheckResponse> {
        return api.checkUserState(accountId, token)
    }


    /**
     * The subjects are declared above this block, so they are already initialized if the login
     * observable emits during subscribe and refresh runs at once. The returned Disposable is
     * dropped, so the repository never cancels this subscription.
     */
    init {
        api.userSession.isLoggedInObservable.subscribe {
            refresh()
        }
    }


    val isPaymentReady: Boolean get() = paymentInfoSubject.check()

    val isMemberReady: Boolean
        get() = memberInfoSubject.check()

    val isBannerReady: Boolean
        get() = bannerInfoSubject.check()


    /**
     * The subscribe result is dropped, so the reload cannot be cancelled; its errors (e.g. no
     * login) are ignored here.
     */
    fun refresh() {
        memberInfoSubject.setValue(None)
        paymentInfoSubject.setValue(None)
        bannerInfoSubject.setValue(None)
        fetchCombinedInfoFresh().observeMainSingle().subscribe(Consumer<CombinedInfo> { }, Consumer<Throwable> { })
    }

    /**
     * As a nested, non-inner class it has no implicit repository instance, so
     * with(memberRepository) supplies the receiver that the private toMemberInfo extension needs.
     */
    internal class UserMemberInfoMapper(private val memberRepository: MemberRepository) : Function<UserMemberInfoResponse, MUserMemberInfo> {

        override fun apply(userMemberInfoResponse: UserMemberInfoResponse): MUserMemberInfo {
            return with(memberRepository) { userMemberInfoResponse.toMemberInfo() }
        }
    }

    private object NoLoginErrorCallable : Callable<NoLoginStateException> {

        override fun call(): NoLoginStateException {
            return NoLoginStateException()
        }
    }

    /**
     * Uses the same receiver arrangement as UserMemberInfoMapper, here for toPaymentInfo.
     */
    internal class PaymentBonusMapper(private val memberRepository: MemberRepository) : Function<PaymentBonusInfoResponse, MPaymentInfo> {

        override fun apply(paymentResponse: PaymentBonusInfoResponse): MPaymentInfo {
            return with(memberRepository) { paymentResponse.toPaymentInfo() }
        }
    }

    /**
     * Each mapped value is written into bannerInfoSubject. singleOrError fails with
     * NoSuchElementException if getBannerInfo yields no item, and with IllegalArgumentException if
     * it yields more than one.
     */
    private fun loadBannerInfo(): Single<BannerInfo> {
        return api.getBannerInfo().map(BannerDataToInfo).doOnNext(
            Consumer { bannerInfoSubject.setValue(it.toOptional()) }
        ).singleOrError()
    }

    /**
     * Leaves the subjects as they are, so parts already loaded are reused.
     */
    fun fetchCombinedInfoCached(): Single<CombinedInfo> {
        return fetchCombinedInfo()
    }

    /**
     * Clears all three subjects before building the zip, so every part is requested again.
     */
    fun fetchCombinedInfoFresh(): Single<CombinedInfo> {
        memberInfoSubject.setValue(None)
        paymentInfoSubject.setValue(None)
        bannerInfoSubject.setValue(None)
        return fetchCombinedInfo()
    }

    /**
     * Zip subscribes in argument order. When logged out, the banner request has already started by
     * the time fetchMemberInfo's immediate error arrives, and zip then disposes it. No
     * CombinedInfo is produced, and the banner may not be stored. The final map is an identity
     * step.
     */
    fun fetchCombinedInfo(): Single<CombinedInfo> {
        return Single.zip(
            fetchBannerInfo(),
            fetchMemberInfo(),
            fetchPaymentInfo(),
            BannerMemberPaymentMerger
        ).map(CombinedInfoPassThrough)
    }

    /**
     * The login check runs when this method is called, not on subscription. A Single built while
     * logged out keeps failing after login, and one built while logged in still reaches the API
     * after logout.
     */
    fun fetchPaymentInfo(): Single<MPaymentInfo> {
        if (!ServiceLocator.getInstance().getAccountService().isLoggedIn()) {
            // Single.error with a Callable creates a new exception for each subscriber.
            return Single.error(NoLoginErrorCallable)
        }
        // firstOrError takes the first value whenNone emits, and fails with NoSuchElementException
        // if it completes without one.
        return paymentInfoSubject.whenNone(
                api.getPaymentBonusInfo()
                    .map(PaymentBonusMapper(this))
                    .doOnNext(Consumer { paymentInfoSubject.setValue(it.toOptional()) })
                    .singleOrError()
        ).firstOrError()
    }

    fun fetchBannerInfo(): Single<BannerInfo> {
        return bannerInfoSubject
            .whenNone(loadBannerInfo())
            .firstOrError()
    }

    fun fetchMemberInfo(): Single<MUserMemberInfo> {
        if (!ServiceLocator.getInstance().getAccountService().isLoggedIn()) {
            // NoLoginErrorSupplier builds the same exception type as NoLoginErrorCallable.
            return Single.error(NoLoginErrorSupplier)
        }
        return memberInfoSubject.whenNone(
                api.getUserMemberPackageInfo()
                    .map(UserMemberInfoMapper(this))
                    .doOnNext(Consumer { memberInfoSubject.setValue(it.toOptional()) })
                    .singleOrError()
        ).firstOrError()
    }

    /** The member info fetched anew rather than from the cache (after a purchase changed it). */
    fun refreshMemberInfo(): Single<MUserMemberInfo> { memberInfoSubject.setValue(None); return fetchMemberInfo() }

    /**
     * Member info is zipped before payment info, so when logged out the member error ends the zip;
     * the trailing map passes the pair through unchanged.
     */
    fun fetchMemberAndPayment(): Single<MemberPayment> {
        return Single.zip(
            fetchMemberInfo(),
            fetchPaymentInfo(),
            MemberPaymentCombiner
        ).map(MemberPaymentPassThrough)
    }

    internal object NoLoginErrorSupplier : Callable<NoLoginStateException> {

        @Throws(Exception::class)
        override fun call(): NoLoginStateException {
            return NoLoginStateException()
        }
    }

    /**
     * Only payment info has a public getter; member info still takes part in the generated equals,
     * hashCode and toString.
     */
    data class MemberPayment(private val memberInfo: MUserMemberInfo, private val paymentInfo: MPaymentInfo) {

        fun getPaymentInfo(): MPaymentInfo {
            return paymentInfo
        }
    }

    internal object MemberPaymentPassThrough : Function<MemberPayment, MemberPayment> {
        @Throws(Exception::class)
        override fun apply(it: MemberPayment): MemberPayment {
            return it
        }
    }

    internal object MemberPaymentCombiner : BiFunction<MUserMemberInfo, MPaymentInfo, MemberPayment> {
        @Throws(Exception::class)
        override fun apply(t1: MUserMemberInfo, t2: MPaymentInfo): MemberPayment {
            return MemberPayment(t1, t2)
        }
    }

    internal object BannerMemberPaymentMerger : Function3<BannerInfo, MUserMemberInfo, MPaymentInfo, MemberRepository.CombinedInfo> {
        @Throws(Exception::class)
        override fun apply(
            bannerInfo: BannerInfo,
            memberInfo: MUserMemberInfo,
            paymentInfo: MPaymentInfo
        ): MemberRepository.CombinedInfo {
            return CombinedInfo(bannerInfo, memberInfo, paymentInfo)
        }

    }

    internal object CombinedInfoPassThrough : Function<MemberRepository.CombinedInfo, MemberRepository.CombinedInfo> {
        @Throws(Exception::class)
        override fun apply(it: CombinedInfo): CombinedInfo {
            return it
        }

    }

    private object BannerDataToInfo : Function<BannerDataInfo, BannerInfo> {
        @Throws(Exception::class)
        override fun apply(bannerDataInfo: BannerDataInfo): BannerInfo {
            return bannerDataInfo.bannerInfo
        }

    }

    /**
     * All three parts are private and the class declares no getters, so outside code can compare
     * or print a CombinedInfo but not read its parts.
     */
    data class CombinedInfo(
        private val bikeBannerInfo: BannerInfo,
        private val memberInfo: MUserMemberInfo,
        private val paymentInfo: MPaymentInfo
    ) {

        /**
         * Builds the same CombinedInfo as BannerMemberPaymentMerger.
         */
        internal object BannerMemberPaymentCombiner : Function3<BannerInfo, MUserMemberInfo, MPaymentInfo, CombinedInfo> {
            @Throws(Exception::class)
            override fun apply(element: BannerInfo, t: MUserMemberInfo, u: MPaymentInfo): CombinedInfo {
                return CombinedInfo(element, t, u)
            }

        }
    }

    /**
     * Unlike BannerDataToInfo, this mapper also writes the banner into bannerInfoSubject as a side
     * effect.
     */
    internal class BannerDataMapper(private val memberRepository: MemberRepository) : Function<BannerDataInfo, BannerInfo> {
        @Throws(Exception::class)
        override fun apply(bannerDataInfo: BannerDataInfo): BannerInfo {
            return bannerDataInfo.bannerInfo.also { memberRepository.bannerInfoSubject.setValue(it.toOptional()) }
        }

    }

    /**
     * Returns Unit; its work is writing the response's data into walletLoanSubject.
     */
    internal class WalletLoanConsumer(private val memberRepository: MemberRepository) : Function<WalletLoanResponse, Unit> {

        @Throws(Exception::class)
        override fun apply(walletLoanResponse: WalletLoanResponse) {
            memberRepository.walletLoanSubject.setValue(walletLoanResponse.data)
        }
    }

    /**
     * Unwraps the response's data field; it is private, so code outside the class reaches it only
     * through the mapper classes.
     */
    private fun PaymentBonusInfoResponse.toPaymentInfo(): MPaymentInfo {
        return data
    }

    private fun UserMemberInfoResponse.toMemberInfo(): MUserMemberInfo {
        return data
    }
}
