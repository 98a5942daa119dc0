/*
 * Guides the user to turn on location services before unlocking and tracks each step with the
 * order and bike ids. It sets RESULT_CANCELED on creation. Each resume and each return from
 * location settings re-checks location, updates the button text and locationStatus, and sets
 * RESULT_OK when location is on. The screen closes only when the button is tapped with location
 * enabled or after a permission callback. Those paths set finished, and that flag stops onDestroy
 * from sending a RETURN_BUTTON event.
 */
package com.zallerex.mobikeapp.unlock

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.support.v7.widget.Toolbar
import android.view.View
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.extensions.hasLocationPermission
import com.zallerex.common.util.extensions.isLocationEnable
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.BooleanToInt
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.ZallerexButton

class LocationGuideActivity : ZallerexActivity() {

    companion object Launcher {
        fun createIntent(context: Context, orderId: String, bikeId: String) =
                Intent(context, LocationGuideActivity::class.java).apply {
                    putExtra("ORDER_ID", orderId)
                    putExtra("BIKE_ID", bikeId)
                }
    }

    /**
     * True only after finishSuccessfully. Setting RESULT_OK in onResume or onActivityResult leaves
     * it false.
     */
    private var finished = false
    private var orderId: String? = null
    private var bikeId: String? = null
    /**
     * Sent as the entity status in tracking events: 1 means location is off, 2 means on.
     */
    private var locationStatus: Int = 1 //1：关闭 2：打开
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_guide)
        readIntentExtras()
        // The default result. onResume and onActivityResult replace it with RESULT_OK once
        // location is found on.
        setResult(Activity.RESULT_CANCELED)
        setupViews()
    }

    fun readIntentExtras(){
        // Unlike the Bluetooth guide, missing extras stay null here.
        orderId = intent.getStringExtra("ORDER_ID")
        bikeId = intent.getStringExtra("BIKE_ID")
    }

    override fun onResume() {
        super.onResume()
        // Runs on each return to the screen, including from the settings page. When location is
        // on, the result becomes RESULT_OK but the screen stays open until the button is tapped.
        if (isLocationEnable()) {
            locationStatus = 2
            findViewById<ZallerexButton>(R.id.btn_unlock)?.also {
               it.text = getText(R.string.zallerex_force_ble_unlock_location_opened_btn)
            }
            setResult(Activity.RESULT_OK)
        } else {
            locationStatus = 1
            findViewById<ZallerexButton>(R.id.btn_unlock)?.also {
                it.text = getText(R.string.zallerex_force_ble_unlock_location_btn)
            }
        }
    }

    override fun onStart() {
        // onStart runs before onResume. On the first start entityStatus is still the initial 1
        // even if location is on, while the is_location_open extra is computed from the current
        // state.
        super.onStart()
        val extraInfo = hashMapOf<String, String>()
        extraInfo.put("is_location_open", BooleanToInt.toInt(isLocationEnable()).toString())
        EventReporter.trackPage(FrontEnd.PageName.LOCATION_GUIDE_PAGE,orderId = orderId,bikeId = bikeId,entityStatus = locationStatus.toString(),extras = extraInfo)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Sent whenever the screen closes without finishSuccessfully, even if location was turned
        // on and RESULT_OK already set.
        if (!finished) {
            val extraInfo = hashMapOf<String, String>()
            extraInfo.put("is_location_open", BooleanToInt.toInt(isLocationEnable()).toString())
            EventReporter.trackPageEvent(entityName = "RETURN_BUTTON",
                    pageName = FrontEnd.PageName.LOCATION_GUIDE_PAGE,
                    orderId = orderId,
                    bikeId = bikeId,
                    entityStatus = locationStatus.toString(),
                    entityType = FrontEnd.EntityType.BUTTON,pageExtras = extraInfo)
        }
    }

    private fun setupViews() {
        (findViewById<View>(R.id.toolbar) as? Toolbar)?.also {
            initToolbarAsActionBar(it, false)
        }
        findViewById<ZallerexButton>(R.id.btn_unlock)!!.setOnClickListener {
            val extraInfo = hashMapOf<String, String>()
            extraInfo.put("is_location_open", BooleanToInt.toInt(isLocationEnable()).toString())
            EventReporter.trackPageEvent(entityName = "UNLOCK_BUTTON",
                    pageName = FrontEnd.PageName.LOCATION_GUIDE_PAGE,
                    orderId = orderId,
                    entityType = FrontEnd.EntityType.BUTTON,
                    bikeId = bikeId,
                    entityStatus = locationStatus.toString(),pageExtras = extraInfo)
            // When location is already on, a tap closes the screen with RESULT_OK. Otherwise it
            // starts the permission and settings flow.
            if (isLocationEnable()) {
                finishSuccessfully()
            } else {
                ensureLocationEnabled()
            }
        }
    }

    private fun ensureLocationEnabled() {
        // On M and above, location permission is needed before opening settings. If permission is
        // held and location is on, the screen finishes. Older versions always open the settings
        // page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasLocationPermission) {
                if (!isLocationEnable()) {
                    openLocationSettings()
                } else {
                    finishSuccessfully()
                }
            } else {
                requestLocationPermission()
            }
        } else {
            openLocationSettings()
        }
    }

    private fun openLocationSettings() {
        // Request code 1 is the only code onActivityResult handles.
        startActivityForResult(
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                1
        )
    }

    private fun finishSuccessfully() {
        setResult(Activity.RESULT_OK)
        finished = true
        finish()
    }

    /**
     * Branches only on whether location is on, whatever value granted has.
     */
    override fun onLocationPermissionGot(granted: Boolean) {
        if (!isLocationEnable()) {
            openLocationSettings()
        } else {
            finishSuccessfully()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            1 -> {
                // The settings page does not report whether location was turned on, so the state
                // is read again here. The button text, status and result are updated in the same
                // way as in onResume.
                if (isLocationEnable()) {
                    locationStatus = 2
                    findViewById<ZallerexButton>(R.id.btn_unlock)!!.also {
                        it.text = getText(R.string.zallerex_force_ble_unlock_location_opened_btn)
                    }
                    setResult(Activity.RESULT_OK)
                } else {
                    locationStatus = 1
                    findViewById<ZallerexButton>(R.id.btn_unlock)!!.also {
                        it.text = getText(R.string.zallerex_force_ble_unlock_location_btn)
                    }
                }
            }
        }
    }

}
