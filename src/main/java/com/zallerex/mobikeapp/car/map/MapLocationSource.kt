/*
 * Feeds the map's my-location layer and an outer listener from the app's location stream, adding
 * the compass heading. activate starts the provider, subscribes to its stream, registers for
 * direction changes and replays any cached fix; deactivate undoes all three. Each fix is stored,
 * rebuilt with the current heading for the map listener, then passed raw to the outer listener. A
 * heading change alone re-sends the last fix to the map listener only.
 */
package com.zallerex.mobikeapp.car.map

import android.content.Context
import android.content.ContextWrapper
import com.baidu.middleware.GeoRange
import com.baidu.middleware.map.Location
import com.baidu.middleware.map.LocationSource
import com.baidu.middleware.util.CoordType
import com.zallerex.common.util.DirectionManager
import com.zallerex.infrastructure.location.LocationClientOption2
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.location.Stoppable
import com.zallerex.mobikeapp.util.LocationProviderImpl
import io.reactivex.disposables.Disposable

/**
 * 百度地图定位图层
 */
class MapLocationSource(context: Context,
                        listener: LocationSource.OnLocationChangedListener) : ContextWrapper(context), LocationSource, DirectionManager.OnDirectionChangedListener {

    /**
     * Latest compass heading; while it is still null, no direction is set on the map location.
     */
    private var direction: Int? = null
    private var lastLocation: Location? = null
    private var mapListener: LocationSource.OnLocationChangedListener? = null
    private val outerListener: LocationSource.OnLocationChangedListener = listener
    private var locationClient: Stoppable? = null
    private var locationSubscription: Disposable? = null
    private val compassSensor = DirectionManager(this)

    /**
     * 持续定位
     */
    override fun activate(mapLocationListener: LocationSource.OnLocationChangedListener) {
        // 已在监听，忽略本次请求
        if (mapListener == mapLocationListener) return
        mapListener = mapLocationListener

        //启动定位
        val option = LocationClientOption2(1000)
        // The returned Stoppable is kept so deactivate can stop the provider.
        locationClient = LocationServices.locationProvider.start(option)
        locationSubscription = LocationServices.locationProvider.locationStream.subscribe { location ->
            val locationConverted = LocationProviderImpl.convertLocation(location as com.zallerex.infrastructure.location.Location)
            updateLocation(locationConverted)
        }

        compassSensor.addListener(this)

        // 已有定位结果时立即回调
        if (!LocationServices.locationProvider.locationStream.isNull()) {
            // A cached fix is pushed at once, so the map shows a position without waiting for the
            // stream's next emission.
            val locationConverted = LocationProviderImpl.convertLocation(
                    LocationServices.locationProvider.locationStream.getValue() as com.zallerex.infrastructure.location.Location)
            updateLocation(locationConverted)
        }
    }

    /**
     * 取消定位
     */
    override fun deactivate() {
        mapListener = null
        locationClient?.stop()
        locationClient = null
        locationSubscription?.dispose()
        locationSubscription = null
        compassSensor.removeListener(this)
    }

    private fun updateLocation(location: Location) {
        lastLocation = location
        notifyListener()
        // The outer listener gets the converted fix unchanged, without the heading or coordinate
        // type added in notifyListener.
        outerListener.onLocationChanged(lastLocation!!)
    }

    private fun notifyListener() {
        if (lastLocation == null) return

        val locationBuilder = Location.Builder()
        locationBuilder.latitude(lastLocation!!.latitude)
        locationBuilder.longitude(lastLocation!!.longitude)
        // The coordinate type depends on the region: GCJ02 inside China and WGS84 elsewhere.
        // Latitude and longitude are copied without conversion.
        if (GeoRange.inCHINA()) {
            locationBuilder.coordType(CoordType.GCJ02)
        } else {
            locationBuilder.coordType(CoordType.WGS84)
        }
        locationBuilder.accuracy(0.0f)
        if (direction != null) {
            locationBuilder.direction(direction!!)
        }

        val location = locationBuilder.build()

        // Exceptions from the map listener are swallowed, so updateLocation still reaches the
        // outer listener afterwards.
        try {
            mapListener?.onLocationChanged(location)
        } catch (e: Exception) {
        }
    }

    override fun onDirectionChanged(direction: Int) {
        this.direction = direction
        notifyListener()
    }
}
