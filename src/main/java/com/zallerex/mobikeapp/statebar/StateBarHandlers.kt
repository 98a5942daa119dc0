/*
 * Defines the state bar providers that StateBarManager asks in turn, each checking one flag of a
 * StateGather snapshot. When its condition holds, a provider builds a StateBarInfo with its
 * message, button text, status code, priority and tap action. It then stores that info through
 * setStateBarInfo and returns true; otherwise it returns false and stores nothing. IdleStateBar
 * has no condition, so it always accepts and yields an entry with empty text and no action.
 */
package com.zallerex.mobikeapp.statebar

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import com.zallerex.android.getAppResources
import com.zallerex.common.util.extensions.startGpsSettingsActivity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.common.StateGather
import com.zallerex.mobikeapp.data.StateBarInfo
import com.zallerex.mobikeapp.ui.LoginGuards
import com.zallerex.mobikeapp.web.NoNetWorkActivity

class StateBarHandlers {

    /**
     * This bar is shown when the network is unavailable. It passes empty button text, and its
     * action opens NoNetWorkActivity from the context given at construction.
     */
    class NetworkStateBar(val context: Context) : StateBarProvider() {
        override fun handle(stateBarInfo: StateGather): Boolean {
            if (!stateBarInfo.isNetworkEnable) {
                val msg: String = getAppResources().getString(R.string.zallerex_hint_newwork_unusable)
                val buttonTips: String = ""
                val iconUrl: String = ""
                val priority: Int = 2
                val stateStatus: Int = 101003
                val action: () -> Unit = {
                    context.startActivity(Intent(context, NoNetWorkActivity::class.java))
                }
                val stateBarInfo = StateBarInfo(
                    1,
                    msg, buttonTips, iconUrl,
                    -1,
                    stateStatus,
                    priority,
                    action
                )
                setStateBarInfo(stateBarInfo)
                return true
            }
            return false
        }
    }

    /**
     * This bar is shown when the user is not logged in, and tapping it asks LoginGuards to ensure
     * login with the stored context.
     */
    class LoginStateBar(val context: Context) : StateBarProvider() {
        override fun handle(stateBarInfo: StateGather): Boolean {
            if (!stateBarInfo.isLogin) {
                val msg: String = getAppResources().getString(R.string.zallerex_desc_login)
                val buttonTips: String = getAppResources().getString(R.string.zallerex_title_login)
                val iconUrl: String = "empty"
                val priority: Int = 0
                val stateStatus: Int = 101004
                val action: () -> Unit = {
                    LoginGuards.ensureLoggedIn(context)
                }
                val stateBarInfo = StateBarInfo(
                    1,
                    msg, buttonTips, iconUrl,
                    -1,
                    stateStatus,
                    priority,
                    action
                )
                setStateBarInfo(stateBarInfo)
                return true
            }
            return false
        }
    }

    /**
     * This bar is shown when location is disabled, and its action opens the GPS settings screen
     * from the stored context.
     */
    class LocationStateBar(val context: Context) : StateBarProvider() {
        override fun handle(stateBarInfo: StateGather): Boolean {
            if (!stateBarInfo.isLocationEnable) {
                val msg: String = getAppResources().getString(R.string.zallerex_hint_location_permission_none)
                val buttonTips: String = getAppResources().getString(R.string.zallerex_dialog_common_setting)
                val iconUrl: String = "empty"
                val priority: Int = 1
                val stateStatus: Int = 101006
                val action: () -> Unit = {
                    context.startGpsSettingsActivity()
                }
                val stateBarInfo = StateBarInfo(
                    1,
                    msg, buttonTips, iconUrl,
                    -1,
                    stateStatus,
                    priority,
                    action
                )
                setStateBarInfo(stateBarInfo)
                return true
            }
            return false
        }
    }

    /**
     * This bar is shown when Bluetooth is off. Unlike the network, login and location bars, it
     * passes 2 rather than 1 as the first constructor argument. Its action starts the system
     * request to enable Bluetooth.
     */
    class BluetoothStateBar(val context: Context) : StateBarProvider() {
        override fun handle(stateBarInfo: StateGather): Boolean {
            if (!stateBarInfo.isBlueToothEnable) {
                val msg: String = getAppResources().getString(R.string.zallerex_hint_bluetooth)
                val buttonTips: String = getAppResources().getString(R.string.zallerex_dialog_common_setting)
                val iconUrl: String = "empty"
                val priority: Int = 3
                val stateStatus: Int = 101007
                val action: () -> Unit = {
                    context.startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                }
                val stateBarInfo = StateBarInfo(
                    2,
                    msg, buttonTips, iconUrl,
                    -1,
                    stateStatus,
                    priority,
                    action
                )
                setStateBarInfo(stateBarInfo)
                return true
            }
            return false
        }
    }

    /**
     * This provider always returns true, so it must stay last in the manager's list, or it would
     * mask every provider after it. It passes 0 as the first argument, status -1 and no action.
     */
    class IdleStateBar(private val context: Context) : StateBarProvider() {
        override fun handle(stateBarInfo: StateGather): Boolean {
            val msg: String = ""
            val buttonTips: String = ""
            val iconUrl: String = ""
            val priority: Int = 3
            val stateStatus: Int = -1
            val stateBarInfo = StateBarInfo(
                0,
                msg, buttonTips, iconUrl,
                -1,
                stateStatus,
                priority
            )
            setStateBarInfo(stateBarInfo)
            return true
        }
    }

}
