/*
 * Connects a Tencent TextureMapView to the shared MapRenderer contract. restoreState takes the
 * TencentMap and forwards host lifecycle stages to the view. onMapLoaded then runs its setup at
 * most once per adapter: it installs click, gesture and camera listeners and fixed UI settings.
 * Map taps reach the viewModel as GCJ02 Locations, and each finished camera move reaches it as a
 * MidMapStatus plus a Start/Finish event pair that says whether a gesture caused the move.
 * restoreState must run before anything touches the lateinit map, and the inner overlay classes
 * call the map directly when they are created.
 */
package com.zallerex.infrastructure.map.tencentimpl

import android.graphics.Bitmap
import android.os.Bundle
import com.zallerex.android.app.LifecycleHost
import com.zallerex.android.app.LifecycleStage
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.android.os.MainThread
import com.zallerex.glide.BitmapLoader
import com.zallerex.glide.BitmapRequestData
import com.zallerex.glide.loadBitmapRequest
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MapEvent
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.infrastructure.map.R
import com.zallerex.infrastructure.map.mid.MapControl
import com.zallerex.infrastructure.map.mid.MapNavigator
import com.zallerex.infrastructure.map.mid.MapOverlay
import com.zallerex.infrastructure.map.mid.MapOverlay2
import com.zallerex.infrastructure.map.mid.MapRenderer
import com.zallerex.infrastructure.map.mid.MapRoute
import com.zallerex.infrastructure.map.mid.MarkerBitmapData
import com.zallerex.infrastructure.map.mid.OverlayZOrder
import com.zallerex.infrastructure.map.mid.PointOverlay
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.TencentMap
import com.tencent.tencentmap.mapsdk.maps.TextureMapView
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptor
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition
import com.tencent.tencentmap.mapsdk.maps.model.Circle
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions
import com.tencent.tencentmap.mapsdk.maps.model.EmergeAnimation
import com.tencent.tencentmap.mapsdk.maps.model.Language
import com.tencent.tencentmap.mapsdk.maps.model.LatLng
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds
import com.tencent.tencentmap.mapsdk.maps.model.Marker
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions
import com.tencent.tencentmap.mapsdk.maps.model.Polygon
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions
import com.tencent.tencentmap.mapsdk.maps.model.Polyline
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions
import com.tencent.tencentmap.mapsdk.maps.model.TencentMapGestureListener
import timber.log.Timber

/**
 * TencentMapFactory builds the map view from the host's activity as a superclass argument, and the
 * adapter registers itself as the map-loaded callback.
 */
internal class TencentMapAdapter(activity: LifecycleHost, loaderProvider: PicassoProvider)
    : MapRenderer(
        activity,
        ImplementationType.TENCENT,
        TencentMapFactory.createMapView(activity.activity))
        , TencentMap.OnMapLoadedCallback {
    private val loaderProvider: PicassoProvider
    /**
     * Holds the superclass view cast to TextureMapView in init, so a factory view of any other
     * type fails at construction.
     */
    private val mapView: TextureMapView

    private lateinit var map: TencentMap

    /**
     * Any gesture callback except onUp sets this flag, and onCameraChangeFinished reads and clears
     * it. It marks the next finished camera move as gesture driven.
     */
    private var gestureActive = false
    /**
     * Set true at construction and again each time a camera change finishes.
     */
    private var cameraIdle = false

    init {
        this.loaderProvider = loaderProvider
        mapView = view as TextureMapView
        cameraIdle = true
    }

    /**
     * The bundle is not read. The method fetches the map, registers the load callback and
     * subscribes to lifecycle stages so the view gets onStart, onStop, onResume, onPause and
     * onDestroy in step with the host. ForegroundState maps to onStart.
     */
    override fun restoreState(savedInstanceState: Bundle?) {
        map = mapView.map
        map.setOnMapLoadedCallback(this)

        activity.lifecycleStage.subscribe { stage ->
            when (stage) {
                is LifecycleStage.ForegroundState -> mapView.onStart()
                is LifecycleStage.StopStage -> mapView.onStop()
                is LifecycleStage.ResumeStage -> mapView.onResume()
                is LifecycleStage.PauseStage -> mapView.onPause()
                is LifecycleStage.DestroyStage -> mapView.onDestroy()
            }
        }
    }

    override fun onMapLoaded() {
        // The isAttached guard makes the listener and settings setup run only once. A repeated
        // load callback returns at once.
        if (isAttached) return
        isAttached = true
        // Listeners and UI settings are installed before mountViewModel runs.
        detachViewModel()
        mountViewModel()
    }

    private fun detachViewModel() {
        map.setOnMapClickListener(object : TencentMap.OnMapClickListener {
            override fun onMapClick(latLng: LatLng) {
                MainThread.checkOnMainThread()
                // A tapped point becomes a GCJ02 Location through locationFromLatLng.
                viewModel?.updateLocation(locationFromLatLng(latLng))
            }
        })
        map.setOnMarkerClickListener(object : TencentMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker): Boolean {
                MainThread.checkOnMainThread()
                // Walks every overlay list from getOverlays() looking for a TitledMarkerOverlay
                // whose view is this adapter's MarkerOverlay holding the clicked marker. The first
                // match gets onOverlayTap and the method returns true to consume the click. No
                // match, a null viewModel or any exception thrown during the search all end in
                // false.
                try {
                    viewModel?.let { viewModel ->
                        viewModel.getOverlays().values.forEach {
                            it.forEach {// 寻找marker
                                if (it is TitledMarkerOverlay) {// titled
                                    if ((it.view as? MarkerOverlay)?.marker == marker) {// titled marker
                                        viewModel?.onOverlayTap(it)
                                        return true
                                    }
                                }
                            }
                        }
                    }
                } catch (ignored: Exception) {
                }
                return false
            }
        })

        bindCameraListeners()

        // Tilt, compass and rotation are switched off, and pinch zoom is set to scale about the
        // map center.
        map.uiSettings.isTiltGesturesEnabled = false
        map.uiSettings.isCompassEnabled = false
        map.uiSettings.isRotateGesturesEnabled = false
        map.uiSettings.setGestureScaleByMapCenter(true)


        // The margins are 20 dp converted to pixels and rounded. Density 2.625 gives 52.5 + 0.5 =
        // 53 px, and density 1.5 gives 30.5, which truncates to 30 px.
        map.uiSettings.setLogoPositionWithMargin(
                0, -1,
                (20 * getDensity() + 0.5f).toInt(), (20 * getDensity() + 0.5f).toInt(), -1
        )

        // Only the exact resource value "zh" selects Chinese, and any other value selects English.
        // Without an activity the language is left unchanged.
        activity.activityOrNull?.let {
            map.setForeignLanguage(
                    if (it.getString(R.string.map_language) == "zh") Language.zh else Language.en)
        }

        map.isTrafficEnabled = false
        map.mapType = TencentMap.MAP_TYPE_NORMAL
        map.setBuildingEnable(false)
        map.isMyLocationEnabled = false
    }

    private fun bindCameraListeners() {
        // Every callback returns false, so the SDK still handles each gesture. They only record
        // that a gesture happened, and onUp and onMapStable leave the flag alone.
        map.setTencentMapGestureListener(object : TencentMapGestureListener {
            override fun onMapStable() {
            }

            override fun onDoubleTap(x: Float, y: Float): Boolean {
                gestureActive = true
                return false
            }

            override fun onSingleTap(x: Float, y: Float): Boolean {
                gestureActive = true
                return false
            }

            override fun onFling(velocityX: Float, velocityY: Float): Boolean {
                gestureActive = true
                return false
            }

            override fun onScroll(distanceX: Float, distanceY: Float): Boolean {
                gestureActive = true
                return false
            }

            override fun onDown(x: Float, y: Float): Boolean {
                gestureActive = true
                return false
            }

            override fun onUp(x: Float, y: Float): Boolean {
                return false
            }

            override fun onLongPress(x: Float, y: Float): Boolean {
                gestureActive = true
                return false
            }
        })
        map.setOnCameraChangeListener(object : TencentMap.OnCameraChangeListener {
            // The viewModel status is stored first, then Start and Finish are emitted back to back
            // with the same flag. For example, a drag sets the flag in onScroll, so the finish
            // emits Start(true) and Finish(true, status). The flag is then cleared, so a later
            // programmatic move reports false.
            override fun onCameraChangeFinished(cameraPosition: CameraPosition) {
                MainThread.checkOnMainThread()
                cameraIdle = true
                val status = cameraToMapStatus(cameraPosition)
                viewModel?.status = status
                viewModel?.statusChanges?.onNext(MapEvent.Start(gestureActive))
                viewModel?.statusChanges?.onNext(MapEvent.Finish(gestureActive, status))
                gestureActive = false
            }

            // Only checks the thread, so no event is emitted while the camera is still moving.
            override fun onCameraChange(cameraPosition: CameraPosition) {
                MainThread.checkOnMainThread()
            }
        })
    }

    /**
     * Jumps the camera to the status center and zoom in one step through moveCamera.
     */
    override fun animateToMapStatus(mapStatus: MidMapStatus) {
        MainThread.checkOnMainThread()
        Timber.d("updateMapStatus " + mapStatus.center + " "
                + mapStatus.zoom + " ")
        map.moveCamera(buildCameraUpdate(mapStatus))
    }

    override fun animateToMapStatus(mapStatus: MidMapStatus, duration: Int) {
        MainThread.checkOnMainThread()
        Timber.d("animateToMapStatus " + mapStatus.center + " " + mapStatus.zoom)
        // A center equal to Location.EMPTY skips the animation. The one-argument
        // animateToMapStatus moves the camera without this check.
        if (mapStatus.center == Location.EMPTY) return
        map.animateCamera(buildCameraUpdate(mapStatus))
    }

    /**
     * Wraps a bitmap in a Tencent BitmapDescriptor so it can be used as a marker icon.
     */
    override fun createBitmapOverlay(bitmap: Bitmap): BitmapDescriptor {
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Narrows the superclass result to BitmapDescriptor. The cast throws if that result is of
     * another type.
     */
    override fun getOrCreateBitmapOverlay(data: BitmapRequestData,
                                          bitmap: Bitmap,
                                          allowCache: Boolean): BitmapDescriptor {
        return super.getOrCreateBitmapOverlay(data, bitmap, allowCache) as BitmapDescriptor
    }

    /**
     * The bounds come from the two corner locations. horizontalPadding fills two of the margin
     * slots and verticalPadding the other two, and the camera animates over 200 ms with no
     * completion callback.
     */
    override fun animateCamera(topLeftLoc: Location, bottomRightLoc: Location,
                               horizontalPadding: Int, verticalPadding: Int) {
        val bounds = LatLngBounds(
                locationToLatLng(topLeftLoc),
                locationToLatLng(bottomRightLoc)
        )
        map.animateCamera(CameraUpdateFactory.newLatLngBoundsRect(
                bounds, horizontalPadding, horizontalPadding, verticalPadding, verticalPadding),
                200, null)
    }

    /**
     * The mid-layer types are fully qualified because the inner MarkerOverlay and PolylineOverlay
     * reuse their simple names. A RouteOverlay is drawn as a filled polygon, and any other overlay
     * type throws NotImplementedError.
     */
    override fun createOverlayView(overlay: MapOverlay2<*>) = when (overlay) {
        is com.zallerex.infrastructure.map.mid.MarkerOverlay -> MarkerOverlay(overlay)
        is RouteOverlay -> PolygonOverlay(overlay)
        is com.zallerex.infrastructure.map.mid.PolylineOverlay -> PolylineOverlay(overlay)
        is PointOverlay -> CircleOverlay(overlay)
        else -> throw NotImplementedError("This part is not implemented yet")
    }

    override val zoomLevel: Int
        get() = mapView.width

    override val minZoom: Int
        get() = mapView.height

    /**
     * No Tencent marker exists until the first bitmap loads. Until then setVisible, setRotation
     * and setLocation do nothing because they use safe calls. The marker field is public so the
     * marker-click listener can compare against it.
     */
    inner class MarkerOverlay internal constructor(private val model: com.zallerex.infrastructure.map.mid.MarkerOverlay)
        : MapOverlay {
        /**
         * The loader for the latest setBitmapData call. Only a result from this exact object is
         * applied.
         */
        private var imageTarget: BitmapLoader? = null
        var marker: Marker? = null
        private var bitmap: Bitmap? = null
        /**
         * Records a reset that arrived before the marker existed, so the marker is raised to the
         * top when it is created.
         */
        private var pendingZIndex = false

        init {
            setBitmapData(model.bitmapData)
        }

        /**
         * Cancelling and nulling imageTarget means a load that still arrives fails the identity
         * check and cannot recreate the marker.
         */
        override fun remove() {
            imageTarget?.cancel()
            marker?.remove()
            imageTarget = null
            marker = null
            bitmap = null
        }

        override fun setVisible(visible: Boolean) {
            marker?.isVisible = visible
        }


        /**
         * An existing marker gets a near-maximum z index right away. Otherwise the request waits
         * in pendingZIndex.
         */
        override fun reset() {
            if (marker != null) {
                marker?.zIndex = Float.MAX_VALUE - 1
            } else {
                pendingZIndex = true
            }
        }

        /**
         * Rotation is the negated bearing, so a bearing of 30 sets rotation -30.
         */
        override fun setRotation(bearing: Float) {
            marker?.rotation = -bearing
        }

        override fun setLocation(location: Location) {
            marker?.position = locationToLatLng(location)
        }

        /**
         * Each call cancels the previous load and starts a new one. An existing marker gets a new
         * anchor and icon. Otherwise a marker is created from the model's location, visibility and
         * rotation, with a z index from OverlayZOrder based on latitude.
         */
        override fun setBitmapData(bitmapData: MarkerBitmapData) {
            MainThread.checkOnMainThread()
            imageTarget?.cancel()
            imageTarget = object : BitmapLoader() {
                override fun onBitmapLoaded(bmp: Bitmap) {
                    // is not the current target.
                    if (imageTarget !== this) return
                    bitmap = bmp
                    val latLng = locationToLatLng(model.location)

                    if (marker != null) {
                        marker?.setAnchor(bitmapData.anchorX, bitmapData.anchorY)
                        marker?.setIcon(getOrCreateBitmapOverlay(
                                bitmapData.load, bmp, bitmapData.cache)
                        )
                        // On an icon swap the emerge animation always runs. On creation it runs
                        // only when animateShow is set.
                        marker?.setAnimation(EmergeAnimation(latLng))
                        if (bitmapData.top) {
                            marker?.zIndex = Float.MAX_VALUE
                        }
                    } else {
                        val options = MarkerOptions()
                                .position(latLng)
                                .zIndex(
                                        OverlayZOrder.zIndexFor(model.location.latitude, this@MarkerOverlay)
                                )
                                .icon(getOrCreateBitmapOverlay(
                                        bitmapData.load,
                                        bmp,
                                        bitmapData.cache
                                ))
                                .visible(model.isVisible())
                                .rotation(-model.rotation)
                                .anchor(bitmapData.anchorX, bitmapData.anchorY)
                        // If addMarker throws, the stack trace is printed and marker stays null,
                        // so the safe calls below do nothing. A later bitmap load goes through
                        // this creation branch again.
                        try {
                            marker = map.addMarker(options)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        if (bitmapData.animateShow) {
                            marker?.setAnimation(EmergeAnimation(latLng))
                        }
                        if (bitmapData.top) {
                            marker?.zIndex = Float.MAX_VALUE
                        }
                        // A reset made before creation lifts the new marker to Float.MAX_VALUE.
                        if (pendingZIndex) {
                            marker?.zIndex = Float.MAX_VALUE
                        }
                    }
                }
            }
            // The non-null assertion reads the loader assigned just above on the main thread.
            loaderProvider.loadBitmapRequest(bitmapData.load, imageTarget!!)
        }
    }

    /**
     * Wraps a filled polygon. Its latitude, and so its z order, comes from the first route point,
     * so an empty route throws IndexOutOfBoundsException in the constructor. Because the polygon
     * reference is nullable, each setter uses a safe call.
     */
    inner class PolygonOverlay : MapNavigator {
        private val polygon: Polygon?
        private val latitude: Double

        internal constructor(model: RouteOverlay) {
            latitude = model.route[0].latitude
            val options = PolygonOptions()
                    .addAll(model.route.map { locationToLatLng(it) })
                    .fillColor(model.fillColor)
                    .strokeWidth(model.strokeWidth.toFloat())
                    .strokeColor(model.strokeColor)
                    .visible(model.isVisible())
                    .zIndex(OverlayZOrder.zIndexFor(latitude, this))
            polygon = map.addPolygon(options)
        }


        override fun remove() {
            polygon?.remove()
        }

        override fun setVisible(b: Boolean) {
            polygon?.isVisible = b
        }

        override fun setFillColor(fillColor: Int) {
            polygon?.fillColor = fillColor

        }

        override fun setStrokeColor(strokeColor: Int) {
            polygon?.strokeColor = strokeColor

        }

        override fun setStrokeWidth(strokeWidth: Int) {
            polygon?.strokeWidth = strokeWidth.toFloat()
        }
    }

    /**
     * Wraps a polyline. z order comes from the first route point's latitude, and an empty route
     * throws at construction.
     */
    inner class PolylineOverlay : MapRoute {
        private val polyline: Polyline
        private val latitude: Double

        internal constructor(model: com.zallerex.infrastructure.map.mid.PolylineOverlay) {
            latitude = model.route[0].latitude
            val options = PolylineOptions()
                    .addAll(model.route.map { locationToLatLng(it) })
            options.color(model.strokeColor)
            options.width(model.strokeWidth.toFloat())
            options.visible(model.isVisible())
            options.zIndex(OverlayZOrder.zIndexFor(latitude, this))
            polyline = map.addPolyline(options) as Polyline
        }


        override fun remove() {
            polyline.remove()
        }

        override fun setVisible(b: Boolean) {
            polyline.isVisible = b
        }

        /**
         * Polylines have no fill, so this does nothing.
         */
        override fun setFillColor(fillColor: Int) {
        }

        override fun setStrokeColor(color: Int) {
            polyline.color = color
        }

        override fun setStrokeWidth(width: Int) {
            polyline.width = width.toFloat()
        }
    }

    /**
     * Wraps a circle centered on the point location, with the integer radius and stroke width
     * converted for the SDK. z order comes from that location's latitude.
     */
    inner class CircleOverlay internal constructor(model: PointOverlay) : MapControl {
        private val circle: Circle
        private val latitude: Double

        init {
            latitude = model.location.latitude
            val options = CircleOptions()
                    .center(locationToLatLng(model.location))
                    .fillColor(model.fillColor)
                    .strokeColor(model.strokeColor)
                    .radius(model.radius.toDouble())
                    .strokeWidth(model.strokeWidth.toFloat())
                    .visible(model.isVisible())
                    .zIndex(OverlayZOrder.zIndexFor(latitude, this))
            circle = map.addCircle(options) as Circle
        }


        override fun remove() {
            circle.remove()
        }

        override fun setVisible(b: Boolean) {
            circle.isVisible = b
        }

        override fun setFillColor(fillColor: Int) {
            circle.fillColor = fillColor
        }

        override fun setStrokeColor(strokeColor: Int) {
            circle.strokeColor = strokeColor
        }

        override fun setStrokeWidth(strokeWidth: Int) {
            circle.strokeWidth = strokeWidth.toFloat()
        }
    }

    /**
     * Sets only center and zoom. Bearing and tilt are not part of the update.
     */
    private fun buildCameraUpdate(status: MidMapStatus): CameraUpdate {
        return CameraUpdateFactory.newLatLngZoom(
                locationToLatLng(status.center), status.zoom)
    }

    private fun locationToLatLng(location: Location): LatLng {
        return LatLng(location.latitude, location.longitude)
    }

    /**
     * Every coordinate that comes from the map is tagged GCJ02.
     */
    private fun locationFromLatLng(latLng: LatLng): Location {
        return Location(latLng.latitude, latLng.longitude, CoordinateType.GCJ02)
    }

    /**
     * Keeps only the camera target and zoom from the SDK camera position.
     */
    private fun cameraToMapStatus(position: CameraPosition): MidMapStatus {
        return MidMapStatus(
                locationFromLatLng(position.target),
                position.zoom
        )
    }


}
