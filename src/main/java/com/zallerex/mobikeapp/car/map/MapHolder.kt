/*
 * Wraps a context around one middleware map view and hands its loaded map to callers only once the
 * map has loaded and the holder is resumed. createMapView must run first, because resume, pause,
 * saveState and destroy all use the lateinit mMapView. It asks for the map asynchronously;
 * onMapLoaded then sets UI options, installs a location source that reports back to
 * onLocationChanged, and runs the callbacks that afterMapReady queued. The isResumed flag is set
 * by resume and cleared by pause and destroy. It decides whether a map is applied, whether camera
 * moves happen and whether location updates are handled.
 */
package com.zallerex.mobikeapp.car.map

import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.middleware.GeoRange
import com.baidu.middleware.map.LatLng
import com.baidu.middleware.map.Location
import com.baidu.middleware.map.LocationSource
import com.baidu.middleware.map.MapOption
import com.baidu.middleware.map.MapStatus
import com.baidu.middleware.map.MapView
import com.baidu.middleware.map.MidMap
import com.baidu.middleware.map.OnMapLoadedCallback
import com.google.android.gms.maps.GoogleMap
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.util.LocationProviderHolder
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import timber.log.Timber
import java.util.LinkedList

class MapHolder(base: Context) : ContextWrapper(base), LocationSource.OnLocationChangedListener, OnMapLoadedCallback {
    private val hostContext: Context
    lateinit var mMapView: MapView
    private var mapContainer: ViewGroup? = null
    private var midMap: MidMap? = null
    private var isResumed = false
    /**
     * Holds a map that arrived while paused. resume clears it and passes it back through
     * onMapLoaded.
     */
    private var deferredMap: MidMap? = null
    /**
     * Callbacks queued by afterMapReady while no map exists. onMapLoaded runs them in insertion
     * order and then empties the list; getCallbacks returns this same live list.
     */
    private val pendingCallbacks = LinkedList<(MidMap) -> Unit>()

    fun getCallbacks(): LinkedList<(MidMap) -> Unit> {
        return pendingCallbacks
    }

    init {
        hostContext = this
    }

    /**
     * Moves the camera only through afterMapReady, so nothing happens when paused with a map, and
     * a null latLng does nothing. A duration of zero or less jumps straight there instead of
     * animating.
     */
    fun animateTo(latLng: LatLng?, duration: Long = 300, zoom: Boolean = true) {
        afterMapReady {
            if (latLng != null) {
                val builder = MapStatus.Builder().target(latLng)
                if (zoom) {
                    builder.zoom(computeZoom())
                }
                if (duration > 0) {
                    it.animateMapStatus(builder.build(), duration)
                } else {
                    it.setMapStatus(builder.build())
                }
            }
        }
    }

    /**
     * Inside China, a current zoom above 18 steps out by one level: 19.5 gives 18.5, and 18.5
     * gives 17.5. At 18 or below it sets 18. Elsewhere it always returns 16. It dereferences
     * midMap, which is set whenever afterMapReady runs a callback.
     */
    private fun computeZoom(): Float {
        return if (GeoRange.inCHINA()) {
            if (midMap!!.mapStatus.zoom > 18) midMap!!.mapStatus.zoom-1 else 18f
        } else {
            16f
        }
    }

    /**
     * container is only kept for setContainerVisible; the map view itself is added to
     * mapViewContainer. bundle is the saved state handed to the view's onCreate.
     */
    fun createMapView(mapViewContainer: FrameLayout, container: ViewGroup? = null, bundle: Bundle? = null, useTextureView: Boolean = false) {
        mapContainer = container
        val mapOption = MapOption()
        mapOption.useTextureView = useTextureView
        val newMapView = MapView(hostContext, mapOption)
        newMapView.onCreate(bundle)
        newMapView.showZoomControls(false)

        // Registers this holder as the OnMapLoadedCallback, so the map arrives later in
        // onMapLoaded.
        newMapView.getAsycMap(this)


        newMapView.allowScrollGesturesDuringRotateOrZoom(false)

        mapViewContainer.addView(newMapView.HOLDER as View)

        // Assigned only after setup completes, so calling resume, pause, saveState or destroy
        // before createMapView throws for the uninitialized lateinit property.
        mMapView = newMapView
    }

    fun saveState(bundle: Bundle?) {
        mMapView.onSaveInstanceState(bundle)
    }

    fun setContainerVisible(visible: Boolean) {
        if (mapContainer == null) {
            return
        }
        // INVISIBLE rather than GONE keeps the container's layout space.
        mapContainer!!.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * A map that loads while paused is held until resume: midMap stays null and queued callbacks keep
     * waiting.
     */
    override fun onMapLoaded(midMap: MidMap) {
        if (!isResumed) {
            Timber.d("MapHolder is stopped, onMapLoaded will cancel")
            deferredMap = midMap
            return
        }
        this.midMap = midMap
        configureUiSettings()
        enableLocation()

        // The marker image loads asynchronously, so the map is read again inside onBitmapLoaded.
        // On a Baidu map the image is scaled and set as the location marker in NORMAL mode, with
        // direction enabled.
        Picasso.with(this).load(R.drawable.common_map_my_location).noFade().into(object : Target {
            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                val mode = MyLocationConfiguration.LocationMode.NORMAL
                val sourceMap = this@MapHolder.midMap?.sourceMap
                if (sourceMap is BaiduMap) {
                    val descriptor = BitmapDescriptorFactory.fromBitmap(scaleBitmap(bitmap!!))
                    sourceMap.setMyLocationConfigeration(MyLocationConfiguration(
                            mode, true, descriptor))
                } else {
                    Timber.d("sourceMap is not baidu's map")
                }
            }

            // A failed load is ignored and no custom marker is set.
            override fun onBitmapFailed(drawable: Drawable?) {

            }

            override fun onPrepareLoad(drawable: Drawable?) {

            }
        })
        Timber.d("calling afterMidMapReady callbacks. total ${pendingCallbacks.size}")
        // Queued callbacks run after UI setup and location are enabled. They may run before the
        // marker image has finished loading.
        pendingCallbacks.forEach { it(midMap) }
        pendingCallbacks.clear()
    }

    fun scaleBitmap(resource: Bitmap): Bitmap {
        val matrix = Matrix()
        // Shrinks both axes to 65% with filtering, so a 100x60 bitmap becomes 65x39.
        matrix.postScale(0.65f, 0.65f)
        return Bitmap.createBitmap(resource, 0, 0, resource.width, resource.height, matrix, true)
    }

    /**
     * On a Baidu map this turns off the compass, tilt and rotate gestures and buildings. On a
     * Google map it turns off the location button, compass, toolbar and buildings. Other map types
     * are left unchanged.
     */
    private fun configureUiSettings() {
        val sourceMap = midMap?.sourceMap
        if (sourceMap is BaiduMap) {
            sourceMap.uiSettings.isCompassEnabled = false
            sourceMap.uiSettings.isOverlookingGesturesEnabled = false
            sourceMap.uiSettings.isRotateGesturesEnabled = false
            sourceMap.isBuildingsEnabled = false
        } else if (sourceMap is GoogleMap) {
            sourceMap.uiSettings.isMyLocationButtonEnabled = false
            sourceMap.uiSettings.isCompassEnabled = false
            sourceMap.uiSettings.isMapToolbarEnabled = false
            sourceMap.isBuildingsEnabled = false
        }
    }


    private fun enableLocation() {
        // The location source is given this holder as its listener, so updates reach
        // onLocationChanged.
        val locationSource = MapLocationSource(hostContext, this)
        midMap?.setLocationSource(locationSource)
        midMap?.setMyLocationEnabled(true)
    }

    /**
     * Recenters only while resumed, with a map, a non-null location, a provider that is locating,
     * and a camera target still at 0,0.
     */
    override fun onLocationChanged(location: Location?) {
        if (!isResumed) {
            return
        }
        val mapStatus = midMap?.mapStatus ?: return
        if (location == null) {
            return
        }
        val provider = LocationProviderHolder.getProvider()
        if (!provider.isLocating()) {
            return
        }
        val target = mapStatus.target
        if (target.longitude == 0.0 && target.latitude == 0.0) {
            Timber.d("mylocation is already get and target is [0,0], move to mylocation now")
            // Moves to the provider's last known point rather than to the location passed in.
            animateTo(LocationProviderHolder.getProvider().lastLatLng)
        }
    }

    fun resume() {
        mMapView.onResume()
        // midMap stays null until the first resume, since maps that load while paused are
        // deferred. activate therefore only runs on later resumes.
        midMap?.activate()
        isResumed = true
        // isResumed is already true here, so the replayed onMapLoaded applies the map instead of
        // deferring it again.
        deferredMap?.let { deferredMap = null; onMapLoaded(it) }
        Timber.i("resumed")
    }

    fun pause() {
        isResumed = false
        mMapView.onPause()
        Timber.i("paused")
    }

    /**
     * Deactivates the map and destroys the view but keeps midMap and any queued callbacks.
     */
    override fun destroy() {
        isResumed = false
        midMap?.deactivate()
        mMapView.onDestroy()
        Timber.i("destroyed")
    }


    /**
     * If a map exists and the holder is resumed, the callback runs immediately. If a map exists
     * but the holder is paused, the callback is dropped rather than queued. If there is no map
     * yet, the callback is queued for onMapLoaded, even while paused.
     */
    fun afterMapReady(callback: (MidMap) -> Unit) {
        val map = midMap
        if (map != null) {
            if (isResumed) {
                callback(map)
            } else {
                Timber.d("afterMidMapReady ignored, because midMap is paused")
            }
        } else {
            Timber.d("in afterMidMapReady, midmap is not ready yet. waiting...")
            pendingCallbacks.add(callback)
        }
    }
}
