/*
 * Starts a Bluetooth scan for nearby bikes and turns each non-empty result list into a map of bike
 * id to count. That map is reported as an event, handed to the caller's action and recorded under
 * the given source.
 */
package com.zallerex.mobikeapp.common

import android.os.Build
import com.meituan.zallerex.inter.data.BleDeviceData
import com.zallerex.blescanner.callback.ScanCallback
import com.zallerex.blescanner.filter.impl.BleScanManager
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.event.EventReporter
import timber.log.Timber
import java.util.HashMap

object NearbyBikeScanner {
    class NearbyBikeCallback(private val action: (map: HashMap<String, String>) -> Unit, private val source: String?) : ScanCallback {
        override fun onScanResult(bleList: MutableList<BleDeviceData>?) {
            try {
                if (bleList == null || bleList.size == 0)
                    return
                val hashMap: HashMap<String, String> = HashMap()

                // A repeated bike id keeps the count of its last entry.
                bleList.forEach {
                    if (it != null) {
                        hashMap[it.bikeId] = it.count.toString()
                    }
                }
                EventReporter.trackExtendedAction("GET_NEARBY_BIKE_INFO", hashMap)
                action.invoke(hashMap)
                InstanceHolderB.getInstance().getBikeInfoRecorder().record(source, bleList)
            } catch (ex: Exception) {
                // Any exception, including one from the action, is logged and swallowed, and the
                // steps after the throwing one are skipped.
                Timber.d(" " + ex + " ")
            }
        }

        override fun onScanStop() {

        }
    }

    fun scanNearbyBikes(source: String?, action: (map: HashMap<String, String>) -> Unit) {
        // Below API 18 no scan starts and the action is never called.
        if (Build.VERSION.SDK_INT < 18) {
            return
        }
        BleScanManager.getInstance().startScan(5, NearbyBikeCallback(action, source))
    }
}
