/*
 * Gate run when a bike or fence is tapped: it passes the worker's provider and the session key, or
 * an empty string when there is none, to LoginGuards and returns its verdict.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.ui.LoginGuards
import com.zallerex.mobikeapp.util.UserAccountManager as AccountManager

/**
 * 点击车辆或者围栏时，账号状态的检查
 */
class AccountLoginCheckStep : BikeFilter {
    override fun matches(worker: StateWorker): Boolean {
        return LoginGuards.openLinkUnlessSingleAccount(worker.provider, AccountManager.getInstance().sessionKey.orEmpty())
    }
}
