/*
 * Draws a ride's start and end points and an optional driving route on a map reached through
 * MapHolder, and frames the camera on them. Every drawing step runs inside afterMapReady, and
 * marker icons load asynchronously through bitmap requests registered with addCancelable. Each
 * point gets an icon marker and, when it has an address, a separate outlined text label hanging
 * below it. The lifecycle hooks tie this together: onCreated zooms to both points, flushPendingOps
 * redraws them, pause removes them, and onMapReady jumps to the user's location while locating.
 */
package com.zallerex.mobikeapp.car.map

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.baidu.middleware.map.BitmapDescriptorFactory
import com.baidu.middleware.map.LatLng
import com.baidu.middleware.map.LatLngBounds
import com.baidu.middleware.map.MapStatusFactory
import com.baidu.middleware.map.Marker
import com.baidu.middleware.map.MarkerOption
import com.baidu.middleware.map.MidMap
import com.baidu.middleware.map.Polyline
import com.baidu.middleware.map.PolylineOption
import com.baidu.middleware.search.DrivingRouteResult
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.map.cache.BitmapRequestFactory
import com.zallerex.mobikeapp.car.map.utils.MapConstants
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.util.CommonUtils
import com.zallerex.mobikeapp.util.LocationProviderHolder
import timber.log.Timber

/**
 * 行程地图实现
 */
open class RideMapOverlay(mapHolder: MapHolder,
                          aPoint: LocationPoint,
                          bPoint: LocationPoint) : MapPresenter(mapHolder), MapLifecycle {
    /**
     * Only one route line is kept, because showRoute removes the previous line before adding a new
     * one.
     */
    private var routePolyline: Polyline? = null

    /**
     * These handles are set from bitmap callbacks, so they stay null until the icons load;
     * hideABPoint clears each one.
     */
    private var startTextMarker: Marker? = null
    private var startMarker: Marker? = null
    private var endTextMarker: Marker? = null
    private var endMarker: Marker? = null
    val startPoint: LocationPoint = aPoint
    val endPoint: LocationPoint = bPoint

    /**
     * 显示引导线
     */
    protected fun showRoute(result: DrivingRouteResult, autoZoom: Boolean = true) {
        Timber.d("showRoute")
        mapHolder.afterMapReady { map ->
            val paths = result.paths
            // When paths is null nothing happens, and any earlier route stays on the map.
            if (result.paths != null) {
                val option = PolylineOption()
                option.points(paths)
                option.color(ContextCompat.getColor(mapHolder as Context, R.color.walk_route_color))
                option.width(10)

                // 清除原有的polyline
                hideRoute()
                // 开始绘制新的polyline
                routePolyline = map.addPolyline(option)

                // The bounds cover every route point. With autoZoom set, the camera fits them into
                // the full screen width and two thirds of the height with a margin of 50; for
                // example, a height of 1920 pixels gives 1280.
                val boundsBuilder = LatLngBounds.Builder()
                for (latLng in (option.mPoints as List<LatLng>)) {
                    boundsBuilder.include(latLng)
                }
                if (autoZoom) {
                    map.setMapStatus(MapStatusFactory.newLatLngBounds(
                        boundsBuilder.build(),
                        CommonUtils.getScreenWidth(context, false),
                        context.resources.displayMetrics.heightPixels * 2 / 3, 50))
                }
            }
        }
    }

    /**
     * 隐藏引导线
     */
    protected fun hideRoute() {
        Timber.d("hideRoute")
        routePolyline?.remove()
        routePolyline = null
    }

    /**
     * 显示点
     */
    fun showABPoint() {
        val activeStart = startPoint
        val activeEnd = endPoint

        // Existing markers are removed first, so repeated calls such as each flushPendingOps do
        // not stack duplicates.
        hideABPoint()

        Timber.d("showABPoint")

        // Each icon marker is added only when its bitmap request calls back, and its text label is
        // added right after it in the same callback.
        mapHolder.afterMapReady { map ->
            // 显示起点
            addCancelable(BitmapRequestFactory.createRequest(context, R.drawable.ridehailling_map_start, callback = { bitmap ->
                val option = MarkerOption().position(activeStart.toLatLng()).icon(bitmap).draggable(false)
                startMarker = map.addMarker(option)
                addTextMarker(map, activeStart, { marker -> startTextMarker = marker })
            }))
            // 显示终点
            addCancelable(BitmapRequestFactory.createRequest(context, R.drawable.ridehailling_map_end, callback = { bitmap ->
                val option = MarkerOption().position(activeEnd.toLatLng()).icon(bitmap).draggable(false)
                endMarker = map.addMarker(option)
                addTextMarker(map, activeEnd, { marker -> endTextMarker = marker })
            }))
        }
    }

    private fun addTextMarker(map: MidMap, point: LocationPoint, callback: (Marker) -> Unit) {
        if (TextUtils.isEmpty(point.address)) {
            Timber.d("addTextMark will not display: text is empty")
            return
        }

        // The padding of five density units is added above the text.
        val textBitmap: Bitmap? = createTextBitmap(context, point.address, (density * 5).toInt())
        if (textBitmap != null) {
            val option = MarkerOption()
            option.icon(BitmapDescriptorFactory.fromBitmap(textBitmap))
            option.position(LatLng(point.latitude, point.longitude))
            option.draggable(false)
            option.isTopShow = true
            // Anchoring at the horizontal center and top edge hangs the label below the
            // coordinate, centered on it, with the padding as a gap.
            option.anchor(0.5f, 0f)
            Timber.d("callback addTextMark done")
            val marker = map.addMarker(option)
            callback(marker)
        } else {
            Timber.d("cannot addTextMark: bitmap is null")
        }
    }

    private fun createTextBitmap(context: Context, text: String, padding: Int): Bitmap? {
        // Outline thickness is 4 density units, for example 12 pixels at density 3.
        val strokeWidth = 4 * context.resources.displayMetrics.density // 描边的宽度
        val textView = TextView(context).apply {
            this.text = text
            textSize = 12f // sp
            // Measuring with UNSPECIFIED gives the TextView its natural size, which sets the
            // bitmap's width and height.
            measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            layout(0, 0, measuredWidth, measuredHeight)
            paint.apply {
                style = Paint.Style.FILL_AND_STROKE
                this.strokeWidth = strokeWidth
                color = Color.WHITE
            }
            setTextColor(Color.WHITE)
        }
        // A zero measurement would make createBitmap throw, so null is returned instead and the
        // caller skips the label.
        val bitmap = if (textView.measuredWidth == 0 || textView.measuredHeight == 0) {
            null
        } else {
            Bitmap.createBitmap(textView.measuredWidth, textView.measuredHeight + padding, Bitmap.Config.ARGB_8888)
        }
        if (bitmap != null) {
            // 先画白色描边，再画文字
            Canvas(bitmap).apply {
                // Shifting down by the padding leaves the top rows of the bitmap transparent.
                translate(0f, padding.toFloat())
                // The first pass uses the thick white fill-and-stroke paint, which forms the
                // outline. The second pass switches the same TextView to plain fill in gray.
                textView.draw(this)
                textView.paint.style = Paint.Style.FILL
                textView.setTextColor(Color.parseColor("#595d65"))
                textView.draw(this)
            }
        }
        return bitmap
    }

    /**
     * 隐藏点
     */
    fun hideABPoint() {
        Timber.i("hideABPoint")
        if (startTextMarker != null) {
            startTextMarker!!.remove()
            startTextMarker = null
        }
        if (startMarker != null) {
            startMarker!!.remove()
            startMarker = null
        }
        if (endTextMarker != null) {
            endTextMarker!!.remove()
            endTextMarker = null
        }
        if (endMarker != null) {
            endMarker!!.remove()
            endMarker = null
        }
    }

    /**
     * 缩放到AB点
     */
    fun zoomToABPoint() {
        Timber.i("zoomToABPoint")
        mapHolder.afterMapReady { map ->
            val builder = LatLngBounds.Builder()
            builder.include(startPoint.toLatLng())
            builder.include(endPoint.toLatLng())
            // Unlike showRoute, the margin here is MapConstants.ITEM_SIZE_DP.
            map.setMapStatus(MapStatusFactory.newLatLngBounds(
                builder.build(),
                CommonUtils.getScreenWidth(context, false),
                context.resources.displayMetrics.heightPixels * 2 / 3, MapConstants.ITEM_SIZE_DP))
        }
    }

    override fun onCreated() {
        zoomToABPoint()
    }

    /**
     * The points are redrawn only after the base class has flushed its pending operations.
     */
    override fun flushPendingOps() {
        super.flushPendingOps()
        showABPoint()
    }

    override fun pause() {
        super.pause()
        hideABPoint()
    }

    override fun onMapReady() {
        Timber.i("resetViewPortToMyLocation")
        if (LocationProviderHolder.getProvider().isLocating) {
            // A duration of 0 moves the camera instantly; nothing moves when the provider is not
            // locating.
            mapHolder.animateTo(LocationProviderHolder.getProvider().lastLatLng, duration = 0)
        }
    }
}
