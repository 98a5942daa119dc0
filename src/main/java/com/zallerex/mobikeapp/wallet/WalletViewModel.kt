/*
 * Backs the wallet screen by turning cached member and payment data, account singletons and remote
 * config into LiveData fields the view observes. loadWalletData fetches through the member
 * repository and, on success, runs the same three loaders as refresh. Those loaders read the
 * repository subjects' current values synchronously, and loadPaymentInfo posts nothing until a
 * fetch has filled them. Most fields use postValue, so callbacks off the main thread can update
 * them.
 */
package com.zallerex.mobikeapp.wallet

import android.arch.lifecycle.MutableLiveData
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.InstanceHolderB.Companion.instance
import com.zallerex.mobikeapp.api.isChild
import com.zallerex.mobikeapp.api.isMaster
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.data.CouponSale
import com.zallerex.mobikeapp.data.MPaymentInfo
import com.zallerex.mobikeapp.data.MUserMemberInfo
import com.zallerex.mobikeapp.data.UserCards
import com.zallerex.mobikeapp.data.WalletLoanData
import com.zallerex.mobikeapp.util.UserAccountManager
import com.zallerex.mobikeapp.viewmodel.BaseViewModel
import zallerex.android.common.services.ServiceLocator
import zallerex.android.common.services.passport.IPassportStatus
import com.zallerex.rxjava.value
import timber.log.Timber

class WalletViewModel : BaseViewModel() {
  val isLoading = MutableLiveData<Boolean>()
  val footerData = MutableLiveData<FooterData>()
  val loadStatus = MutableLiveData<Int>()
  val isMopedSupported = MutableLiveData<Boolean>()
  val loanData = MutableLiveData<WalletLoanData>()
  val isInsuranceEnabled = MutableLiveData<Boolean>()
  val redPacketInfo = MutableLiveData<RedPackEntranceData>()
  val accountStatus = MutableLiveData<WxNoAuthEntranceData>()
  val userInfo = MutableLiveData<ThirdAccountEntranceData>()
  val balance = MutableLiveData<Long?>()
  val depositInfo = MutableLiveData<MocarDepositData>()
  val walletStatus = MutableLiveData<MonthCardData>()
  val isCarTripEnabled = MutableLiveData<Boolean>()
  val convertData = MutableLiveData<CardConvertData>()
  val couponSale = MutableLiveData<CouponSale?>()
  val userCards = MutableLiveData<List<UserCards>?>()

  /**
   * Follows walletLoanSubject for the model's whole life; the subscription is disposed in
   * onCleared through addDisposable. Errors are only logged.
   */
  init {
    val disposable = instance.memberRepository.walletLoanSubject.subscribe(
        { loanData.postValue(it) },
        { Timber.d(it) })

    addDisposable(disposable)
  }

  /**
   * Re-reads already cached values without a network fetch, unlike loadWalletData.
   */
  fun refresh() {
    loadBalance()
    loadAccountStatus()
    loadPaymentInfo()
  }

  /**
   * loadStatus is 0 at start and after success, and -1 after a failed fetch. isLoading turns true
   * on subscribe and false on either outcome. A successful fetch reruns all three loaders against
   * the updated subjects.
   */
  fun loadWalletData() {
    Timber.d("load wallet data")
    loadStatus.postValue(0)
    instance.memberRepository.refresh()
    instance.memberRepository.fetchMemberAndPayment()
        .doOnSubscribe({ isLoading.postValue(true) })
        .subscribe({
          Timber.d("updated")
          isLoading.postValue(false)
          loadStatus.postValue(0)
          loadBalance()
          loadAccountStatus()
          loadPaymentInfo()
        },
            {
              Timber.d(it)
              isLoading.postValue(false)
              loadStatus.postValue(-1)
            })
  }

  // 押金相关数据
  private fun loadPaymentInfo() {
    val info = instance.memberRepository.paymentInfoSubject
        .value.toNullable()

    val mInfo = instance.memberRepository.memberInfoSubject
        .value.toNullable()

    // If either cached value is missing, the convert, card, footer and coupon fields keep their
    // previous values.
    if (info == null || mInfo == null) {
      return
    }

    val status = UserAccountManager.getInstance().depositStatus
    val hasDeposit = info.deposit > 0
    // True while expireTime is still in the future: with expireTime = now + 1000 this is true, and
    // with now - 1 it is false.
    val hasOverdue = info.expireTime > System.currentTimeMillis()
    // The conversion entry shows exactly when redeemCardIndication is non-empty.
    convertData.postValue(CardConvertData(
        info.redeemCardIndication, info.redeemCardUrl, info.redeemCardIndication.isNotEmpty()
    ))
    postUserCards(status, mInfo)
    postFooter(status, hasDeposit, hasOverdue, mInfo)
    postCoupon(info)
  }

  private fun postCoupon(info: MPaymentInfo) {
    couponSale.value = info.couponSale
  }

  private fun postUserCards(status: Int, info: MUserMemberInfo) {
    val payInfo = instance.memberRepository.paymentInfoSubject
        .value.toNullable()
    // A missing payment info or card list posts an empty list, so observers never get null from
    // here.
    val cards = payInfo?.userCardsLists ?: emptyList()
    userCards.postValue(cards)
  }

  // 账户相关数据
  private fun loadAccountStatus() {
    val isAuth = ServiceLocator.services.passport.status == IPassportStatus.AllOver
    val hasLocationService = LocationServices.isAvailable
    val conf = instance.operationConfigHolder.value
    val supportedCities = conf?.moped?.supportedCity
    // Moped support needs config, a non-empty city list and the current cityCode in it. With no
    // config loaded, the result is false.
    val hasSupportedCity = conf?.moped != null
        && supportedCities != null && supportedCities.isNotEmpty()
        && supportedCities.contains(instance.cityCode)
    isMopedSupported.postValue(hasSupportedCity)

    // The red packet entry carries the account's last update time only when location is available;
    // otherwise it is disabled with time 0.
    if (hasLocationService) {
      redPacketInfo.postValue(RedPackEntranceData(true,
          UserAccountManager.getInstance().lastUpdateTime))
    } else {
      redPacketInfo.postValue(RedPackEntranceData(false, 0))
    }

    /**
     * 1. 支持保险服务的城市
     * 2. 有系统定位权限
     * 3. 有手机验证
     * 4. 有登录账户
     */
    val isInsuranceEnabled = (instance.isInsuranceSupported()
        && hasLocationService && instance.isPhoneVerified() && isAuth
        && instance.memberRepository.paymentInfoSubject.value.toNullable()?.isInsuranceEnable == true)

    isInsuranceEnabled.let {
      this.isInsuranceEnabled.postValue(it)
    }

    userInfo.postValue(ThirdAccountEntranceData(
        UserAccountManager.getInstance().isNewUser,
        UserAccountManager.getInstance().hasDeposit(),
        UserAccountManager.getInstance().balanceStatus))

    depositInfo.postValue(MocarDepositData(
        UserAccountManager.getInstance().isAuthenticated,
        UserAccountManager.getInstance().memberLevel,
        UserAccountManager.getInstance().expireTime))

    isCarTripEnabled.postValue(instance.launchConfigHolder.hasTripType(RideTabs.CAR_SHARING))
    loadWeChatPay()
  }

  private fun loadWeChatPay() {
    val permitSystemLocation = LocationServices.isAvailable
    // Config is read only with location available, so without location isOn is always false.
    val config = if (permitSystemLocation) {
      instance.operationConfigHolder.value
    } else {
      null
    }

    val isOn = (permitSystemLocation && config != null && config.weChatNoAuthPayOn)
    val hasBalance = UserAccountManager.getInstance().hasBalance()
    accountStatus.postValue(WxNoAuthEntranceData(isOn, hasBalance))
  }

  private fun loadBalance() {
    // The posted balance is pollCount widened to Long.
    balance.postValue(UserAccountManager.getInstance().pollCount.toLong())
  }

  private fun postFooter(status: Int, hasDeposit: Boolean, hasOverdue: Boolean, mInfo: MUserMemberInfo) {
    var phone = ""
    // Status 0 gives RechargeState only with no deposit and expireTime not in the future, and null
    // otherwise. Status 1 gives DefaultState, 3 gives PayState, and other values give null. Status
    // 2 takes the first match in the inner list. For example, a child whose parent has
    // depositShared true and masterPhone set gets SharedState with that phone.
    val state: ConvertButtonState? = when (status) {
      0 -> {
        if (hasDeposit || hasOverdue) null else ConvertButtonState.RechargeState
      }
      1 -> {
        ConvertButtonState.DefaultState
      }
      2 -> {
        when {
          // This is checked first, so a child or master account that needs refresh still gets
          // DisabledState.
          UserAccountManager.getInstance().needsRefresh() -> ConvertButtonState.DisabledState
          mInfo.isChild -> {
            if (mInfo.parent?.depositShared == true) {
              phone = mInfo.parent?.masterPhone ?: ""
              ConvertButtonState.SharedState
            } else {
              ConvertButtonState.RechargeState
            }
          }
          mInfo.isMaster -> ConvertButtonState.UpgradeState
          hasDeposit -> ConvertButtonState.ActivatedState
          else -> ConvertButtonState.DefaultState
        }
      }
      3 -> ConvertButtonState.PayState
      else -> null
    }
    // A null state posts null, which replaces any earlier footer value.
    if (state != null) {
      footerData.postValue(FooterData(state, phone))
    } else {
      footerData.postValue(null)
    }
  }
}
