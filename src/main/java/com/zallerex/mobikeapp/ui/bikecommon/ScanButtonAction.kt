/*
 * In bike mode with web scan switched on, opens a web view at the URL built for "SCAN_BUTTON" and
 * returns false. In every other case it returns the result of applying MonthlyPassCheckState.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder

class ScanButtonAction : BikeFilter {
    override fun matches(worker: StateWorker): Boolean {
        return if(worker.mode == RideTabs.BIKE && InstanceHolderB.getInstance().featureSwitches().isWebScanEnabled()){
            worker.provider.startActivity(BaseWebViewActivity.createIntent("",
                    H5UrlBuilder.instance.buildUrl("SCAN_BUTTON")))
            false
        } else {
            worker.applyState(MonthlyPassCheckState())
        }
    }
}
