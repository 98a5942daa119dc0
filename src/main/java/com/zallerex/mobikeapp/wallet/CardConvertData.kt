/*
 * Carries the redeem-card prompt, its link and whether the conversion entry shows.
 */
package com.zallerex.mobikeapp.wallet

data class CardConvertData(
    val redeemCardIndication: String?,
    val redeemCardUrl: String?,
    val isShowConvert: Boolean? // 是否需要展示兑换
)
