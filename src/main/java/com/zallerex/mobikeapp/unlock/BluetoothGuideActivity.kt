/*
 * Guides the user to turn on Bluetooth before unlocking and returns RESULT_OK to the caller once
 * it is on. On creation it sets RESULT_CANCELED as the default result and asks for Bluetooth right
 * away. On Android M and above it first checks location permission, then sends the system
 * Bluetooth enable request with code 1. Each success path ends in finishWithResult or the onResume
 * check, and both set the unlocked flag. The flag decides whether onDestroy reports a CLOSE_BUTTON
 * event, and every tracking call carries the order id.
 */
package com.zallerex.mobikeapp.unlock

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.extensions.hasLocationPermission
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.ZallerexButton
import com.zallerex.utils.isBleEnabled

class BluetoothGuideActivity : ZallerexActivity() {

    companion object Launcher {
        fun createIntent(context: Context, orderId: String) =
                Intent(context, BluetoothGuideActivity::class.java).apply {
                    putExtra("ORDER_ID", orderId)
                }
    }

    /**
     * Set to true only on the paths that finish with RESULT_OK, so onDestroy can tell a successful
     * exit from the user leaving.
     */
    private var unlocked = false
    private var orderId: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bluetooth_guide)
        readIntentExtras()
        // The default result, so backing out before Bluetooth is on gives the caller
        // RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED)
        setupViews()
    }

    fun readIntentExtras(){
        // A missing extra gives an empty order id rather than null.
        orderId = if(intent.hasExtra("ORDER_ID")) intent.getStringExtra("ORDER_ID") else ""
    }

    override fun onResume() {
        super.onResume()
        // This also runs on return from the system enable dialog, so turning Bluetooth on there
        // closes the screen with RESULT_OK without another tap.
        if (isBleEnabled(this)) {
            setResult(Activity.RESULT_OK)
            unlocked = true
            finish()
        }
    }

    override fun onStart() {
        super.onStart()
        EventReporter.trackPage(FrontEnd.PageName.BLUETOOTH_GUIDE_PAGE,orderId = orderId)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Reported only when the screen closes without Bluetooth being confirmed on.
        if (!unlocked) {
            EventReporter.trackPageEvent(entityName = "CLOSE_BUTTON",
                    pageName = FrontEnd.PageName.BLUETOOTH_GUIDE_PAGE,
                    orderId = orderId,
                    entityType = FrontEnd.EntityType.BUTTON)
        }
    }

    private fun setupViews() {
        (findViewById<View>(R.id.toolbar) as? Toolbar)?.also {
            initToolbarAsActionBar(it, false)
        }

        // The unlock button finishes at once if Bluetooth is already on. Otherwise it runs the
        // same request flow that setupViews starts.
        findViewById<ZallerexButton>(R.id.btn_unlock)!!.setOnClickListener {
            EventReporter.trackPageEvent(entityName = "UNLOCK_BUTTON",
                    pageName = FrontEnd.PageName.BLUETOOTH_GUIDE_PAGE,
                    orderId = orderId,
                    entityType = FrontEnd.EntityType.BUTTON)
            if (isBleEnabled(this)) {
                finishWithResult()
            } else {
                ensureBluetoothEnabled()
            }
        }
        // request ble
        ensureBluetoothEnabled()
    }

    private fun ensureBluetoothEnabled() {
        // On M and above, location permission is checked before Bluetooth is requested. Older
        // versions go straight to the enable request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ensureLocationAndBluetooth()
        } else {
            requestBluetoothEnable()
        }
    }

    private fun requestBluetoothEnable() {
        EventReporter.trackPage(FrontEnd.PageName.OPEN_BLUETOOTH_PAGE,
                orderId = orderId, pageType = FrontEnd.PageType.POP_PAGE)
        // Request code 1 is the only code onActivityResult handles. It also marks this Bluetooth
        // request.
        startActivityForResult(
                Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"),
                1
        )
    }

    private fun ensureLocationAndBluetooth() {
        if (hasLocationPermission) {
            if (!isBleEnabled(this)) {
                requestBluetoothEnable()
            } else {
                finishWithResult()
            }
        } else {
            requestLocationPermission()
        }
    }

    private fun finishWithResult() {
        setResult(Activity.RESULT_OK)
        unlocked = true
        finish()
    }

    override fun onLocationPermissionGot(granted: Boolean) {
        // Branches only on the Bluetooth state, whatever value granted has.
        if (!isBleEnabled(this)) {
            requestBluetoothEnable()
        } else {
            finishWithResult()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only records whether the user accepted or declined the Bluetooth dialog. Finishing after
        // acceptance is left to onResume.
        when (requestCode) {
            1 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        EventReporter.trackPageEvent(entityName = "OPEN_BUTTON",
                                pageName = FrontEnd.PageName.OPEN_BLUETOOTH_PAGE,
                                orderId = orderId,
                                entityType = FrontEnd.EntityType.BUTTON)
                    }
                    Activity.RESULT_CANCELED -> {
                        EventReporter.trackPageEvent(entityName = "CLOSE_BUTTON",
                                pageName = FrontEnd.PageName.OPEN_BLUETOOTH_PAGE,
                                orderId = orderId,
                                entityType = FrontEnd.EntityType.BUTTON)
                    }
                }
            }
        }
    }

}
