/*
 * Chooses the login step listener from the ExpFeatures.isCancelAccount flag: when set, a handler
 * built on the given Activity, otherwise one needing no context.
 */
package com.zallerex.mobikeapp.passport

import android.app.Activity
import com.zallerex.mobikeapp.exp.ExpFeatures
import com.zallerex.mobikeapp.passport.meituan.MeituanLoginHandler
import com.zallerex.mobikeapp.passport.zallerex.ZallerexLogin

fun createPassportProvider(context: Activity): PassportStepListener {
    return if (ExpFeatures.isCancelAccount) {
        MeituanLoginHandler(context)
    } else {
        ZallerexLogin()
    }
}
