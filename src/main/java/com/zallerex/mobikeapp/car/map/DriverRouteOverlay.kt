/*
 * Shows three things on a Baidu map: the driver's live marker, an info window over the driver, and
 * a driving route between two points. The last values of each are kept in fields so
 * flushPendingOps can redraw them after pause has cleared the map. All map work runs inside
 * mapHolder.afterMapReady callbacks. Info windows go through the underlying BaiduMap, and
 * hideInfoWindow is called before each show. showRoute frames both points and starts a route
 * search whose handle is kept in routeTracker. When withInfo is set, it replaces a loading window
 * with the distance and duration.
 */
package com.zallerex.mobikeapp.car.map

import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.widget.TextView
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.InfoWindow
import com.baidu.middleware.core.util.LatLngConvert
import com.baidu.middleware.map.LatLng
import com.baidu.middleware.map.LatLngBounds
import com.baidu.middleware.map.MapStatusFactory
import com.baidu.middleware.map.Marker
import com.baidu.middleware.map.MarkerOption
import com.zallerex.android.getDensity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.map.cache.BitmapRequestFactory
import com.zallerex.mobikeapp.car.map.utils.MapConstants
import com.zallerex.mobikeapp.car.map.utils.MapViewUtils
import com.zallerex.mobikeapp.car.map.utils.Toggle
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.util.CommonUtils
import timber.log.Timber

/**
 * [CarMapView] 실시간 운전자 위치 + 정보 박스 + 이동 경로 overlay.
 */
internal class DriverRouteOverlay(
    mapHolder: MapHolder,
    locationPointA: LocationPoint,
    locationPointB: LocationPoint
) : RideMapOverlay(
    mapHolder,
    locationPointA,
    locationPointB
), CarMapView {
    /**
     * A single TextView is reused for the driver window; it is created on the first setTitleText
     * and only gets new text after that.
     */
    private var infoView: TextView? = null
    /**
     * The last non-null title is kept here so flushPendingOps can pass it back to setTitleText.
     */
    private var infoText: SpannableStringBuilder? = null
    /**
     * Endpoints of the last showRoute call; flushPendingOps replays them only while
     * trafficRouteShown is true.
     */
    private var routeStart: LatLng? = null
    private var routeEnd: LatLng? = null
    /**
     * Holds the withInfo flag of the last showRoute call; while it is true, the next call skips
     * the loading window.
     */
    private var trafficRouteShown = false

    /**
     * Null until moveCamera runs and again after hideDriverPosition; while null, no title window
     * can be placed.
     */
    private var driverLocation: LatLng? = null
    private var driverBearing: Float = 0f
    private var driverMarker: Marker? = null
    /**
     * Before a new search replaces this handle, the previous one gets turnOn; pause also calls
     * turnOn on it.
     */
    var routeTracker: Toggle? = null

    /**
     * The same y offset is used for every InfoWindow built in this class.
     */
    private val infoOffsetY: Int = -50
    private var driverIconRes: Int = R.drawable.car_icon

    override fun setTitleText(info: SpannableStringBuilder?) {
        Timber.i("caller showInfo")
        info ?: return
        infoText = info
        // infoText is already stored at this point, so a title set before any driver location is
        // known is still shown by a later flush.
        val position = LatLngConvert.convert2BaiduLatLng(driverLocation ?: return)
        mapHolder.afterMapReady { midMap ->
            driverMarker

            if (infoView == null) {
                infoView = createInfoView(info = info)
            }
            infoView?.text = info
            val sourceMap = midMap.getSourceMap() as BaiduMap
            // Hiding first removes any window already shown, including the route's distance
            // window.
            sourceMap.hideInfoWindow()
            sourceMap.showInfoWindow(InfoWindow(infoView, position, infoOffsetY))
        }
    }

    fun hideInfo() {
        Timber.i("caller hideInfo")
        mapHolder.afterMapReady { midMap ->
            val sourceMap = midMap.getSourceMap() as BaiduMap
            sourceMap.hideInfoWindow()
        }
    }

    override fun showRoute(aPoint: LatLng, bPoint: LatLng, withInfo: Boolean) {
        Timber.i("caller showTrafficRoute")
        routeStart = aPoint
        routeEnd = bPoint
        // This is read before trafficRouteShown is overwritten. A first call with true shows the
        // loading window and a second call with true does not. A call with false resets the flag,
        // so a later true shows it again.
        val showLoadingInfo = !trafficRouteShown && withInfo
        trafficRouteShown = withInfo
        mapHolder.afterMapReady { midMap ->
            if (showLoadingInfo) {
                val sourceMap = midMap.getSourceMap() as BaiduMap
                val info = createInfoView(info = SpannableStringBuilder("正在计算路径..."))
                val position = LatLngConvert.convert2BaiduLatLng(aPoint)
                hideInfo()
                sourceMap.showInfoWindow(InfoWindow(info, position, infoOffsetY))
            }

            // The box is the full screen width and two thirds of the display height, e.g. 1920 px
            // tall gives 1280.
            val builder = LatLngBounds.Builder()
            builder.include(aPoint)
            builder.include(bPoint)
            val updateBounds = MapStatusFactory.newLatLngBounds(
                builder.build(), CommonUtils.getScreenWidth(context, false),
                context.resources.displayMetrics.heightPixels * 2 / 3, MapConstants.ITEM_SIZE_DP
            )
            midMap.animateMapStatus(updateBounds, MapConstants.TIMEOUT_MS)
            // turnOn is called on the previous tracker before this search's handle replaces it.
            routeTracker?.turnOn()
            routeTracker = RouteSearcher.searchDrivingRoute(aPoint, bPoint) { result ->
                result ?: return@searchDrivingRoute
                result.paths ?: return@searchDrivingRoute
                showRoute(result, false)
                if (!withInfo) return@searchDrivingRoute

                val map = midMap.getSourceMap() as BaiduMap
                // hide the initial loading info-window
                map.hideInfoWindow()

                // Adding .05 and .5 before formatting makes the numbers round up at the half. For
                // example, 12000 becomes 12.05, shown as "12.1", and a duration of 600 becomes
                // 10.5, shown as "11".
                val distance = MapViewUtils.routeLength(result.paths)
                val dis = java.lang.String.format("%.1f", (distance / 1000 + .05))
                val dur =
                    java.lang.String.format("%.0f", (result.duration / 60 + .5))
                val info = createInfoView(
                    info = SpannableStringBuilder(
                        "$dis 公里 · 预计 $dur 分钟"
                    )
                )
                // This window is anchored at result.startPos, not at aPoint or at the driver.
                val startPosition = LatLngConvert.convert2BaiduLatLng(result.startPos)
                map.showInfoWindow(InfoWindow(info, startPosition, infoOffsetY))
            }
        }
    }

    /**
     * A new view is built on each call. The padding of 13 dp is rounded, e.g. density 3 gives
     * 39.5, which becomes 39 px.
     */
    private fun createInfoView(info: SpannableStringBuilder): TextView {
        return TextView(context).apply {
            setBackgroundResource(R.drawable.home_marker_title_bg)
            textSize = 13f
            includeFontPadding = false
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setPadding((getDensity() * 13 + 0.5f).toInt(), 0, (getDensity() * 13 + 0.5f).toInt(), 0)
            typeface = Typeface.DEFAULT_BOLD
            text = info
        }
    }

    override fun clearRoute() {
        Timber.i("caller hideTrafficRoute")
        hideRoute()
    }

    /**
     * The location, bearing and icon are stored first so flushPendingOps can rebuild the marker.
     * The camera itself is not moved here.
     */
    override fun moveCamera(location: LatLng, bearing: Float, iconRes: Int) {
        Timber.i("caller showDriverPosition")
        driverLocation = location
        driverBearing = bearing
        driverIconRes = iconRes
        mapHolder.afterMapReady { midMap ->
            if (driverMarker == null) {
                addCancelable(BitmapRequestFactory.createRequest(context, iconRes) { bd ->
                    val markerOption = MarkerOption()
                    markerOption.icon(bd)
                    markerOption.position(location)
                    markerOption.isTopShow = true
                    markerOption.anchor(.5f, .5f)
                    // Rotation is 360 minus the bearing, e.g. a bearing of 90 gives 270.
                    markerOption.rotate(360f - bearing)
                    markerOption.mIsDraggable = false
                    // Any marker added while this bitmap was loading is removed, so several calls
                    // made before the first load still leave only one marker.
                    driverMarker?.remove()
                    driverMarker = midMap.addMarker(markerOption)
                })
            } else {
                driverMarker?.position = location
                driverMarker?.setRotate(360f - bearing)
            }
        }
    }

    /**
     * Uses bearing 0 and the default car icon.
     */
    fun showDriverPosition(location: LatLng) {
        moveCamera(location, 0f, R.drawable.car_icon)
    }

    fun hideDriverPosition() {
        Timber.i("caller hideDriverPosition")
        // Nulling the location means a later flush skips both the marker and the title window.
        driverLocation = null
        driverMarker?.remove()
        driverMarker = null
    }

    /**
     * Restores the saved state after the map comes back; setTitleText returns early while infoText or
     * driverLocation is null.
     */
    override fun flushPendingOps() {
        super.flushPendingOps()
        // restore driver, info and route layers
        driverLocation?.let { moveCamera(it, driverBearing, driverIconRes) }
        setTitleText(infoText)
        // Only a route last shown with withInfo=true is restored; a route shown with false is not
        // redrawn.
        if (trafficRouteShown) {
            routeStart?.also { aP ->
                routeEnd?.also { bP ->
                    showRoute(aP, bP, trafficRouteShown)
                }
            }
        }
    }

    /**
     * Clears the marker, route and info window but keeps the saved fields for flushPendingOps. The
     * exception is driverLocation, which hideDriverPosition nulls.
     */
    override fun pause() {
        super.pause()
        routeTracker?.turnOn()
        hideDriverPosition()
        clearRoute()
        hideInfo()
    }
}
