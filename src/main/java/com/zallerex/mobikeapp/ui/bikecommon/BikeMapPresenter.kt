/*
 * Builds a MidMap for the host screen and adds its view beneath the other children of the
 * binding's root layout. It keeps the map in step with the host's lifecycle stages and its idle
 * and saved-state events. PicassoPinLoadingController shares the map and holds the pin state that
 * callers read and switch: a visible state for a selected marker, a free state that follows the
 * map center, and a rooted state. Map callbacks go out through the listener interfaces passed to
 * the constructor. The location request, listeners and onMapLoaded are set up only after the map
 * reports it is ready.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.annotation.SuppressLint
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import com.zallerex.android.appResources
import com.zallerex.android.app.ActivityState
import com.zallerex.android.app.AndroidFragment
import com.zallerex.android.app.LifecycleStage
import com.zallerex.common.util.logError
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MapLocationListener
import com.zallerex.infrastructure.map.MapOverlay
import com.zallerex.infrastructure.map.MapStateListener
import com.zallerex.infrastructure.map.MidMap
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.infrastructure.map.ReadyListener
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.databinding.NearbyMapBinding
import com.zallerex.mobikeapp.ui.mapcommon.PicassoPinLoadingController
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.statetree.emptyState
import io.reactivex.functions.Consumer

/**
 * Open so that subclasses can override onMapReady, which runs in the ready callback after the
 * location icon and location request are set up and before the location and state listeners are
 * attached.
 */
@SuppressLint("CheckResult")
//基于地图UI元素的逻辑处理封装
open class BikeMapPresenter(
    activity: ModalHost,
    private val impl: ImplementationType,
    private val ui: NearbyMapBinding,
    private val savedMapState: Bundle?,
    private val midGeoSearcher: MidMapper,
    private val onMapLoaded: Runnable,
    private val viewport: ViewportProvider,
    private val onMarkerClick: MarkerClickListener,
    private val onStatusChange: MapStatusChangeListener,
    private val onMapClick: MapClickListener
) : ModalHost by activity, SplashConfigProvider {
    /**
     * Zoom used with currentLocation() for the first MidMapStatus, so the map opens centered on
     * the current location at this zoom.
     */
    protected val defaultMapZoom = 18f

    //地图控制器以及逻辑封装
    protected val midMap: MidMap = MidMap.create(
        lifecycleProvider.activity,
        impl, MidMapStatus(currentLocation(), defaultMapZoom)
    )
    /**
     * The controller draws pins on the same midMap; its visible, free and rooted states are what
     * selectedLocation, notifyMapMoved and refreshMyLocation read and switch.
     */
    protected val mapController = PicassoPinLoadingController(imageLoaderProvider, ui.pinParent, midMap)
    //主地图的UI元素
    @JvmField
    val mapView: View = midMap.view

    //地图中心的地址位置
    val centerLocation: Location
        get() = midMap.mapOptions.center

    //地图选中的Marker
    val selectedLocation: Location?
        get() {
            // This is null when the visible state has no data; non-null data of another type would
            // throw ClassCastException at this cast.
            val visibleState = mapController.visibleState.visibleData as PicassoPinLoadingController.VisibleData?
            return visibleState?.location
        }

    open fun onMapReady() {}

    /**
     * Overlays with no tag are ignored, and a tagged overlay passes only its tag to onMarkerClick.
     */
    val mapStatusConsumer = Consumer<MapOverlay> { midOverlay ->
        midOverlay.tag?.also { onMarkerClick.onMarkerClick(it) }
    }

    private val mapRef: Any = midMap

    init {
        //添加地图显示到UI上
        ui.rootLayout.addView(mapView, 0)


        // 监听当前Activity的Lifecycle状态，并同步相关状态到地图上
        lifecycleProvider.lifecycleStage.subscribe {
            // ForegroundState and ResumeStage both resume the map, and stages not listed here are
            // ignored.
            when (it) {
                is LifecycleStage.ForegroundState -> midMap.onResume()
                is LifecycleStage.ResumeStage -> midMap.onResume()
                is LifecycleStage.PauseStage -> midMap.onPause()
                is LifecycleStage.StopStage -> midMap.onStop()
                is LifecycleStage.DestroyStage -> {
                    //Fragment 中的地图由 DestroyView 销毁，这里只处理非 Fragment 的情况
                    if (activity !is AndroidFragment) {
                        midMap.onDestroy()
                        logError("Destroy")
                    }
                }
                is LifecycleStage.DestroyViewStage -> {
                    midMap.onDestroy()
                    logError("DestroyView")
                }
            }
        }

        // Idle is forwarded as a low-memory signal, and Saved writes the map state into the
        // outgoing bundle that savedMapState later returns on recreation.
        lifecycleProvider.lifecycleEvents.subscribe {
            when (it) {
                is ActivityState.Idle -> midMap.onLowMemory()
                //保留地图当前状态
                is ActivityState.Saved -> midMap.saveState(it.outState)
            }
        }
        //地图状态保持
        midMap.restoreState(savedMapState)
        // The saved state is restored before this listener is set, so the restored camera is in
        // place when onReady runs.
        midMap.setReadyListener(object : ReadyListener {
            override fun onReady() {
                // 地图加载完毕后刷新自定位图标
                updateMyLocationIcon(false)
                // When a location arrives, the map moves to it.
                LocationServices.getDefault().requestLocation(lifecycleProvider, 10 * 1000) {
                    //获取自身坐标，移动到此处
                    midMap.moveToLocation(it)
                }
                //调用子类实现的onMapReady
                onMapReady()
                // Any location change reported by the map is forwarded to onMapClick.
                midMap.setLocationListener(object : MapLocationListener {
                    override fun onLocationChanged(location: Location?) {
                        onMapClick.onMapClick()
                    }
                })
                midMap.setStateListener(object : MapStateListener {
                    override fun onVisibilityChanged(visible: Boolean) {
                        onStatusChange.onVisibilityChanged(visible)
                    }

                    override fun onOptionsChanged(status: MidMapStatus) {
                        //处于Free状态时同步地图中心点
                        if (mapController.freeState.isActive()) {
                            mapController.freeState.enter(
                                PicassoPinLoadingController.FreeData(
                                    status.center,
                                    (mapController.freeState.requireData() as PicassoPinLoadingController.FreeData).isLoading
                                )
                            )
                        }
                        onStatusChange.onStatusChanged(status)
                    }
                })
                onMapLoaded.run()
            }
        })
    }

    //更新地图当前位置自定位图标
    fun updateMyLocationIcon(isAutoMove: Boolean) {
        // The drawable must be a BitmapDrawable with a non-null bitmap; otherwise the cast or the
        // !! throws.
        val drawable = appResources().getDrawable(R.drawable.common_map_my_location) as BitmapDrawable
        val bitmap = drawable.bitmap!!
        midMap.drawBitmap(bitmap, MidMap.instanceCount)
    }

    //地图移动后，可见状态下切换到Free状态并更新中心点
    fun notifyMapMoved(userTriggered: Boolean) {
        // This does nothing unless a marker is visible. userTriggered becomes the isLoading flag
        // of the new FreeData.
        if (mapController.visibleState.isActive()) {
            mapController.freeState.enter(
                PicassoPinLoadingController.FreeData(
                    centerLocation,
                    userTriggered
                )
            )
        }
    }

    /**
     * While moving, this enters the free state at the current center with isLoading false.
     * Otherwise it enters the rooted state with empty data.
     */
    fun refreshMyLocation(isMoving: Boolean) {
        if (isMoving) {
            mapController.freeState.enter(PicassoPinLoadingController.FreeData(centerLocation, false))
        } else {
            mapController.rootedState.enter(emptyState())
        }
    }

}
