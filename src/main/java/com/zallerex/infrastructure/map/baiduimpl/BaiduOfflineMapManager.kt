/*
 * Downloads the Baidu offline map for the city the device is currently in, driven by the location
 * callbacks of the watcher base class. When a location arrives with a new city code listed among
 * the SDK's offline cities, the previous city's download is paused and the new city is started or
 * updated. When location becomes unavailable, every city still downloading is paused. The
 * MKOfflineMap is created lazily and registers this object as its listener, and currentCityCode
 * holds the city being handled.
 */
package com.zallerex.infrastructure.map.baiduimpl

import com.baidu.mapapi.map.offline.MKOLUpdateElement
import com.baidu.mapapi.map.offline.MKOfflineMap
import com.baidu.mapapi.map.offline.MKOfflineMapListener
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.LocationNetworkWatcher

class BaiduOfflineMapManager protected constructor() : LocationNetworkWatcher(), MKOfflineMapListener {

    private var offlineMap: MKOfflineMap? = null

    /**
     * The first call creates and initializes the map, and later calls return the same instance.
     */
    private fun getOfflineMap(): MKOfflineMap {
        if (offlineMap == null) {
            offlineMap = MKOfflineMap().apply { init(this@BaiduOfflineMapManager) }
        }
        return offlineMap!!
    }

    private var currentCityCode: Int? = null

    /**
     * Does nothing before any map exists. Clearing currentCityCode makes the next location restart
     * handling even for an unchanged city.
     */
    override fun onLocationUnavailable() {
        try {
            if (offlineMap != null) {
                currentCityCode = null
                val allUpdateInfo = offlineMap!!.allUpdateInfo ?: emptyList<MKOLUpdateElement>()
                allUpdateInfo
                        .filter {
                            it.status == MKOLUpdateElement.DOWNLOADING
                        }
                        .forEach {
                            offlineMap!!.pause(it.cityID)
                        }
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * A non-numeric city code throws NumberFormatException, which the catch swallows. Example:
     * moving from city 131 to 289 pauses 131. If 289 is not an offline city, currentCityCode stays
     * null, so every later location in 289 checks the list again.
     */
    override fun onLocationAvailable(location: Location) {
        val cityCodeStr = location.baiduCityCode ?: return
        try {
            val cityCode = cityCodeStr.toInt()
            if (currentCityCode == null || currentCityCode != cityCode) {
                val offlineMap = getOfflineMap()
                currentCityCode?.let {
                    offlineMap.pause(it)
                }
                currentCityCode = null
                val allOfflineCities = offlineMap.offlineCityList ?: emptyList()
                if (allOfflineCities.any { it.cityID == cityCode }) {
                    currentCityCode = cityCode
                    startOrUpdateCity(offlineMap, cityCode)
                }

            }
        } catch (ignored: Throwable) {
            ignored.printStackTrace()
        }
    }

    /**
     * Without update info the city has never been downloaded, so it is started. Downloading,
     * waiting and finished cities are left alone, and other statuses resume with update when a
     * newer version is flagged, or with start otherwise.
     */
    private fun startOrUpdateCity(map: MKOfflineMap, cityCode: Int) {
        val mkolUpdateElement: MKOLUpdateElement = map.getUpdateInfo(cityCode) ?: run {
            map.start(cityCode)
            return
        }
        when (mkolUpdateElement.status) {
            MKOLUpdateElement.DOWNLOADING, MKOLUpdateElement.WAITING -> return
            MKOLUpdateElement.FINISHED -> return
        }
        if (mkolUpdateElement.update) {
            map.update(cityCode)
        } else
            map.start(cityCode)
    }

    override fun onGetOfflineMapState(type: Int, state: Int) {
    }

    companion object {
        private var listener: MKOfflineMapListener? = null

        @JvmStatic
        fun setListener(mapListener: MKOfflineMapListener?) {
            listener = mapListener
        }
    }
}
