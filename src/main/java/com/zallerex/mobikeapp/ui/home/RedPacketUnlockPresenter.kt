/*
 * Takes an unlock interface, a lifecycle host, progress dialogs and an optional HomeCallback as
 * private constructor properties; unlockDialog may be null.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.android.app.LifecycleHost
import com.zallerex.mobikeapp.app.theme.ProgressDialogs
import com.zallerex.mobikeapp.common.RedPacketUnlockInterface

class RedPacketUnlockPresenter(private val redPacketUnlockInterface: RedPacketUnlockInterface, private val lifecycleProvider: LifecycleHost,
                               private val modal: ProgressDialogs, private val unlockDialog: HomeCallback?) {
}
