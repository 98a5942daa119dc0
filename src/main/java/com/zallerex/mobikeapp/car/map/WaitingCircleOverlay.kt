/*
 * Shows an animated radar ripple at the start point while waiting, redrawing it when pending
 * operations are flushed and removing it on pause. showWaitingStatus first requests a hide. It
 * then snapshots an inflated layout into a bitmap and, on the main handler, builds an
 * AnimatedRadarOverlay with it. It registers the ripple as the map's draw-frame callback through
 * callbackSetter, starts it and animates the map to the start point. waitingShown makes a repeated
 * show or hide inside afterMapReady return without doing anything.
 */
package com.zallerex.mobikeapp.car.map

import android.opengl.GLSurfaceView
import android.view.LayoutInflater
import com.baidu.mapapi.map.BaiduMap
import com.baidu.middleware.core.util.LatLngConvert
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.map.utils.MapViewUtils
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.car.utils.MainThreadHandler
import timber.log.Timber

/**
 * [CarMapObserver]：A 点水波纹。
 * [AnimatedRadarOverlay] 通过 [glSurfaceView] + [callbackSetter] 绘制雷达圈。
 */
internal class WaitingCircleOverlay(
    mapHolder: MapHolder,
    locationPointA: LocationPoint,
    locationPointB: LocationPoint,
    val glSurfaceView: GLSurfaceView,
    val callbackSetter: FrameCallbackSetter
) : RideMapOverlay(
    mapHolder,
    locationPointA,
    locationPointB
), CarMapObserver {
    /**
     * Holds the running ripple: it is set in the main-handler post, stopped and cleared by hide,
     * and marked dirty on destroy.
     */
    private var circleDrawer: AnimatedRadarOverlay? = null

    /**
     * This flag is set before the BaiduMap check, so it stays true even when the source map is
     * something else, and the next hide still clears the frame callback.
     */
    private var waitingShown = false

    fun showWaitingStatus() {
        Timber.i("caller showWaitingStatus")
        // The hide is requested first so a repeated show replaces the running ripple instead of
        // stopping at the waitingShown check.
        hideWaitingStatus()
        mapHolder.afterMapReady { midMap ->
            if (waitingShown) return@afterMapReady
            waitingShown = true
            val sourceMap = midMap.getSourceMap() as? BaiduMap
            if (sourceMap == null) {
                Timber.d(
                    "sourceMap is not BaiduMap, OpenGL circle will not show"
                )
                return@afterMapReady
            }

            // The layout is inflated without a parent and snapshotted into the bitmap that the
            // radar draws.
            val sampleView = LayoutInflater.from(context).inflate(R.layout.bubble_sample, null)
            val bitmap = MapViewUtils.snapshotView(sampleView)

            // circleDrawer is assigned only when this post runs, not within the afterMapReady
            // callback.
            MainThreadHandler.getMainHandler().post {

                val position = LatLngConvert.convert2BaiduLatLng(startPoint.toLatLng())
                // 添加对应的雷达扫描绘制
                val ripple = AnimatedRadarOverlay(
                    context,
                    sourceMap, position, bitmap,
                    .5f, object : AnimatedRadarOverlay.RadarHost {
                        override fun onFrameUpdated() = glSurfaceView.requestRender()
                        // The scale is the aspect ratio width over height, e.g. 1080x1920 gives
                        // 0.5625.
                        override fun getScale() = glSurfaceView.width.toFloat() / glSurfaceView.height.toFloat()
                        override fun getWidth() = glSurfaceView.width
                        override fun getHeight() = glSurfaceView.height
                    }
                )
                callbackSetter.setFrameCallback(ripple)
                ripple.start()
                circleDrawer = ripple

                mapHolder.animateTo(startPoint.toLatLng(), 300, true)
            }

        }
    }

    fun hideWaitingStatus() {
        Timber.i("caller hideWaitingStatus")
        mapHolder.afterMapReady { midMap ->
            if (!waitingShown) return@afterMapReady
            waitingShown = false
            // The frame callback is cleared before the ripple is stopped.
            callbackSetter.setFrameCallback(null)

            // circleDrawer is nulled before stop, so onDestroyed does not mark a stopped ripple
            // dirty.
            val toBeRemoved = circleDrawer
            circleDrawer = null
            toBeRemoved?.stop()
        }
    }

    override fun flushPendingOps() {
        super.flushPendingOps()
        showWaitingStatus()
    }

    override fun pause() {
        super.pause()
        hideWaitingStatus()
    }

    override fun onDestroyed() {
        super.onDestroyed()

        // Destroying only marks the current ripple dirty; it neither stops the ripple nor clears
        // the frame callback.
        val toBeHide = circleDrawer
        if (toBeHide != null) {
            toBeHide.markDirty()
        }
    }

    /**
     * Installs or clears the BaiduMap draw-frame callback; hide passes null.
     */
    interface FrameCallbackSetter {
        fun setFrameCallback(callback: BaiduMap.OnMapDrawFrameCallback?)
    }
}
