/*
 * Each nested rule checks one device or account condition and reports whether the banner should
 * warn about it. When the condition fails, the rule fills its own selected, title, subtitle and
 * onClick fields and returns true. Otherwise it returns false and leaves those fields untouched.
 * The HomeBannerSelector passed in supplies the provider whose lifecycle yields the activity. The
 * presenter reads the chosen rule back, using selected as the red-style flag and title, subtitle
 * and onClick to draw and wire the banner. Click handlers look the activity up again at click time
 * rather than reusing the one from the check.
 */
package com.zallerex.mobikeapp.ui.home

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import com.zallerex.android.resources
import com.zallerex.common.util.extensions.startGpsSettingsActivity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.common.BlueToothClient
import com.zallerex.mobikeapp.common.LocationSwitchClient
import com.zallerex.mobikeapp.common.NetWorkClient
import com.zallerex.mobikeapp.ui.LoginGuards
import com.zallerex.mobikeapp.web.NoNetWorkActivity
import zallerex.android.common.services.ServiceLocator

class HomeBannerRules {
    companion object {
    }
    /**
     * Needs a live activity to build the network client, so with no activity this rule returns
     * false even when the network is down.
     */
    class NetworkUnavailableRule : HomeItem() {
        override fun accepts(manager: HomeBannerSelector): Boolean {
            manager.provider.lifecycleProvider.activityOrNull?.let {
                val client = NetWorkClient(it)
                if (!client.isNetConnected()) {
                    selected = true
                    title = resources.getString(R.string.zallerex_hint_newwork_unusable)!!
                    // The activity is looked up again when tapped, because the one used for the
                    // check may have been replaced or destroyed by then.
                    onClick = {
                        val activity = manager.provider.lifecycleProvider.activityOrNull
                        manager.provider.startActivity(Intent(activity, NoNetWorkActivity::class.java))
                    }
                    return true
                }
            }
            return false
        }
    }

    class LoginRequiredRule : HomeItem() {
        override fun accepts(manager: HomeBannerSelector): Boolean {
            // Unlike the other rules this one needs no activity, so it can still match while the
            // activity is unavailable.
            if (!ServiceLocator.instance().userService().isLoggedIn()) {
                selected = true
                title = resources.getString(R.string.zallerex_hint_unlogin)!!
                subtitle = resources.getString(R.string.zallerex_sign_in)!!
                // A tap hands the sign-in flow to LoginGuards, using the same lifecycle provider
                // that the other rules read the activity from.
                onClick = { LoginGuards.ensureLoggedIn(manager.provider.lifecycleProvider) }
                return true
            }
            return false
        }
    }

    class LocationOffRule : HomeItem() {
        override fun accepts(manager: HomeBannerSelector): Boolean {
            // Like the network rule, this returns false without an activity, whatever the actual
            // location switch state is.
            manager.provider.lifecycleProvider.activityOrNull?.let {
                val locationSwitchClient = LocationSwitchClient(it)
                if (!locationSwitchClient.isLocationEnabled()) {
                    selected = true
                    title = resources.getString(R.string.zallerex_common_location_no_open)!!
                    subtitle = resources.getString(R.string.zallerex_dialog_common_setting)!!
                    // The tap does nothing if no activity exists when the banner is tapped.
                    onClick = {
                        val activity = manager.provider.lifecycleProvider.activityOrNull
                        activity?.let {
                            it.startGpsSettingsActivity()
                        }
                    }
                    return true
                }
            }
            return false
        }
    }

    class BluetoothOffRule : HomeItem() {
        override fun accepts(manager: HomeBannerSelector): Boolean {
            manager.provider.lifecycleProvider.activityOrNull?.let {
                val bluetoothClient = BlueToothClient(it)
                if (!bluetoothClient.isBluetoothOpen()) {
                    // selected is false here, so the presenter paints this banner with a Bluetooth
                    // color instead of the red background the other rules request.
                    selected = false
                    title = resources.getString(R.string.zallerex_hint_bluetooth)!!
                    subtitle = resources.getString(R.string.zallerex_dialog_common_setting)!!
                    onClick = { it1 ->
                        val activity = manager.provider.lifecycleProvider.activityOrNull
                        activity?.let {
                            // The click analytics event is written only when the selector is
                            // enabled and the activity is a ZallerexActivity. The enable request
                            // below starts in either case.
                            if (manager.enabled) {
                                (it as? ZallerexActivity)?.also {
                                    it.run { writeModelClick(
                                            "b_mobaidanche_BLUETOOTH_SETTING_mc",
                                            "c_mobaidanche_SCAN_PAGE",
                                            mapOf(
                                                    Pair("action_type", "CLICK"),
                                                    Pair("entity_type", "BUTTON")
                                            )
                                    ) }
                                }
                            }
                            // request code 3: Bluetooth enable request
                            it.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 3)
                        }
                    }
                    return true
                }
            }
            return false
        }
    }
}
