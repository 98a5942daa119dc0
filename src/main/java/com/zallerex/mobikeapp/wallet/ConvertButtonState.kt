/*
 * Closed set of states for the wallet footer's convert button, chosen by
 * WalletViewModel.postFooter from the deposit status and member info. Every object except
 * DefaultState holds a private numeric CODE.
 */
package com.zallerex.mobikeapp.wallet

sealed class ConvertButtonState {
  object RechargeState : ConvertButtonState() { // 充值押金
    private const val CODE = 3
  }
  object UpgradeState : ConvertButtonState() { // 可升级芝麻免押
    private const val CODE = 11
  }
  object SharedState : ConvertButtonState() { // 子账号已分享免押
    private const val CODE = 12
  }
  object ActivatedState : ConvertButtonState() { // 激活子号
    private const val CODE = 10
  }
  object PayState : ConvertButtonState() { // 账号未绑定微信，可主动绑定
    private const val CODE = 2
  }
  object DisabledState : ConvertButtonState() { // 账号等待解绑不可操作
    private const val CODE = 4
  }
  object DefaultState : ConvertButtonState() // 默认初始状态，调用后端再更新
}
