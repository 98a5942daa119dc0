package com.zallerex.mobikeapp.pay.net

import com.zallerex.mobikeapp.api.InstanceHolderB

/**
 * The payment switches that pages are told about.
 */
object ZallerexPayApi {

    /**
     * Whether WeChat's password-free payment is switched on in the operation config; false until
     * the config has loaded.
     */
    @JvmStatic
    fun isOpenWxNoAuthPay(): Boolean = InstanceHolderB.getInstance().operationConfig.getValue()?.weChatNoAuthPayOn == true
}
