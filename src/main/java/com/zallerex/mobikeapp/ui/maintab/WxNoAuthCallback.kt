/*
 * Result callback for the WeChat no-auth payment screen. A toast confirms when it opens, while
 * close and failure give no feedback.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.pay.wxnoauth.WxNoAuthLoadingActivity

class WxNoAuthCallback internal constructor() : WxNoAuthLoadingActivity.PayResultCallback {
    override fun onOpened() {
        showToast(R.string.zallerex_no_auth_pay_open_success)
    }

    override fun onClosed() {
    }

    override fun onFailed() {
    }
}
