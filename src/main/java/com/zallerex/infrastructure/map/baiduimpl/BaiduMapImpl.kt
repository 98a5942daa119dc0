/*
 * Adapts the Baidu map SDK to the MapRenderer contract. It builds the MapView, forwards host
 * lifecycle stages and saved state to it, and, once the map reports loaded, wires map taps, marker
 * taps and camera-change events to the current view model. Overlay models become Baidu markers,
 * polygons, polylines and circles through createOverlayView, and each wrapper owns the single SDK
 * object it adds. Marker icons arrive asynchronously through the bitmap loader, so a marker object
 * exists only after its first image has loaded. restoreState must run before anything reads
 * baiduMap, because that is where the lateinit field is set.
 */
package com.zallerex.infrastructure.map.baiduimpl

import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.Circle
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdate
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Polygon
import com.baidu.mapapi.map.PolygonOptions
import com.baidu.mapapi.map.Polyline
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.middleware.core.BaiduInitializer
import com.zallerex.android.app.ActivityState
import com.zallerex.android.app.LifecycleHost
import com.zallerex.android.app.LifecycleStage
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.os.MainThread
import com.zallerex.glide.BitmapLoader
import com.zallerex.glide.BitmapRequestData
import com.zallerex.glide.loadBitmapRequest
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.toLatLng
import com.zallerex.infrastructure.location.toLocation
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MapEvent
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.infrastructure.map.mid.MapControl
import com.zallerex.infrastructure.map.mid.MapLayer
import com.zallerex.infrastructure.map.mid.MapNavigator
import com.zallerex.infrastructure.map.mid.MapOverlay
import com.zallerex.infrastructure.map.mid.MapOverlay2
import com.zallerex.infrastructure.map.mid.MapOverlayController
import com.zallerex.infrastructure.map.mid.MapRenderer
import com.zallerex.infrastructure.map.mid.MapRoute
import com.zallerex.infrastructure.map.mid.MarkerBitmapData
import com.zallerex.infrastructure.map.mid.MarkerOverlay
import com.zallerex.infrastructure.map.mid.OverlayZOrder
import com.zallerex.infrastructure.map.mid.PointOverlay
import com.zallerex.infrastructure.map.mid.PolylineOverlay
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay
import timber.log.Timber

/**
 * Registers itself as the map-loaded callback in restoreState, so the rest of the setup happens in
 * onMapLoaded.
 */
class BaiduMapImpl(activity: LifecycleHost, private val loaderProvider: PicassoProvider) :
        MapRenderer(activity, ImplementationType.BAIDU, BaiduMapViewFactory.create(activity.activity)),
        BaiduMap.OnMapLoadedCallback {

    /**
     * Set in restoreState; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var baiduMap: BaiduMap
    /**
     * The base class holds the view built by BaiduMapViewFactory, and this cast requires it to be
     * a MapView.
     */
    private val mapView = view as MapView

    override fun createBitmapOverlay(bitmap: Bitmap): Any {
        return toBitmapDescriptor(bitmap)
    }

    /**
     * Delegates to the base class through toBitmapDescriptorWithRequest, which casts the result
     * and so throws ClassCastException if the base class returns anything other than a
     * BitmapDescriptor.
     */
    override fun getOrCreateBitmapOverlay(request: BitmapRequestData, bitmap: Bitmap, cache: Boolean): Any {
        return toBitmapDescriptorWithRequest(request, bitmap, cache)
    }

    override fun restoreState(bundle: Bundle?) {
        // The SDK view gets onCreate before its map is read on the next lines, so these steps must
        // stay in this order.
        mapView.onCreate(activity.activity, bundle)
        // The call with 1 here is matched by the call with -1 in the destroy stage below.
        BaiduInitializer.enableBaiduCustomMap(1)
        baiduMap = mapView.map
        baiduMap.setOnMapLoadedCallback(this)

        // Forwards the host's resume, pause and destroy stages to the MapView; other stages fall
        // through the when untouched.
        activity.lifecycleStage.subscribe {
            when(it) {
                is LifecycleStage.ResumeStage -> {
                    mapView.onResume()
                }
                is LifecycleStage.PauseStage -> {
                    mapView.onPause()
                }
                is LifecycleStage.DestroyStage -> {
                    BaiduInitializer.enableBaiduCustomMap(-1)
                    mapView.onDestroy()
                }
            }
        }

        // Only the Saved event is handled, writing the map view's state into the bundle the host
        // is about to keep.
        activity.lifecycleEvents.subscribe {
            if (it is ActivityState.Saved) {
                mapView.onSaveInstanceState(it.outBundle)
            }
        }
    }

    /**
     * Setup runs at most once per instance: isAttached is raised before the work, so any later
     * load callback returns at once.
     */
    override fun onMapLoaded() {
        if (isAttached) {
            return
        }
        isAttached = true

        // Listeners and UI settings are installed before mountViewModel runs.
        detachViewModel()
        mountViewModel()
    }

    private fun detachViewModel() {
        // A map tap with a null LatLng is ignored. POI taps return false, so the SDK does not
        // treat them as consumed.
        baiduMap.setOnMapClickListener(object: BaiduMap.OnMapClickListener {
            override fun onMapPoiClick(poi: MapPoi?): Boolean {
                return false
            }

            override fun onMapClick(lng: LatLng?) {
                lng?.let {
                    MainThread.checkOnMainThread()
                    viewModel?.updateLocation(toLocation(it))
                }
            }
        })

        // For a tap on marker M, the first TitledMarkerOverlay whose Baidu wrapper holds M gets
        // onOverlayTap, and the tap is consumed. Other overlay kinds, and markers whose icon has
        // not loaded yet, never match.
        baiduMap.setOnMarkerClickListener(object: BaiduMap.OnMarkerClickListener {
            override fun onMarkerClick(marker: Marker?): Boolean {
                MainThread.checkOnMainThread()
                try {
                    val controller = viewModel
                    controller?.getOverlays()?.forEach {
                        it.value.forEach {
                            if (it is TitledMarkerOverlay) {
                                val view = it.view as? BaiduMarkerOverlay
                                val viewMarker = view?.marker

                                if (viewMarker == marker) {
                                    controller.onOverlayTap(it)
                                    return true
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // a failed lookup leaves the tap unconsumed
                }
                // Reached when no overlay matched or the lookup threw, leaving the tap to the SDK.
                return false
            }
        })

        setupTouchAndStatusListeners()

        // Hides the stock controls and turns off tilt, rotation, compass, traffic, heat map,
        // indoor and building layers, so the camera changes only through panning, zooming and the
        // calls in this class.
        mapView.showScaleControl(false)
        mapView.showZoomControls(false)
        baiduMap.uiSettings.setOverlookingGesturesEnabled(false)
        baiduMap.uiSettings.setCompassEnabled(false)
        baiduMap.uiSettings.setRotateGesturesEnabled(false)
        baiduMap.uiSettings.setEnlargeCenterWithDoubleClickEnable(true)
        baiduMap.isBaiduHeatMapEnabled = false
        baiduMap.isTrafficEnabled = false
        baiduMap.setIndoorEnable(false)
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL)
        baiduMap.setBuildingsEnabled(false)
        baiduMap.setMyLocationEnabled(false)
        // The upper zoom bound is set two levels above what the SDK reports, and the lower bound
        // is kept.
        baiduMap.setMaxAndMinZoomLevel(baiduMap.maxZoomLevel + 2, baiduMap.minZoomLevel)
    }

    /**
     * Written by the touch listener and read by the status listener, so start and finish events
     * can tell a finger-driven camera change from a programmatic one.
     */
    private var touching = false

    private fun setupTouchAndStatusListeners() {
        // Other actions leave the flag unchanged, so it stays true for the whole gesture from
        // ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
        baiduMap.setOnMapTouchListener { event ->
            val action =  event.action
            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    touching = true
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    touching = false
                }
                else -> {
                }
            }
        }

        baiduMap.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(status: MapStatus?) {

            }

            // Captures the controller that is current when the camera starts moving, so the
            // matching finish can be sent to the same one.
            override fun onMapStatusChangeStart(status: MapStatus?, reason: Int) {
                status?.let {
                    MainThread.checkOnMainThread()
                    startViewModel = viewModel
                    startViewModel?.statusChanges?.onNext(MapEvent.Start(touching))
                }
            }

            // The controller's status is always updated. The Finish event is emitted only if the
            // controller is still the one captured at start: if it was swapped mid-move, the new
            // controller gets the status but no Finish. Clearing startViewModel afterwards makes
            // each start pair with one finish.
            override fun onMapStatusChangeFinish(status: MapStatus?) {
                status?.let {
                    MainThread.checkOnMainThread()
                    val st = this@BaiduMapImpl.toLocationStatus(status)
                    viewModel?.status = st
                    if (viewModel == startViewModel) {
                        startViewModel?.statusChanges?.onNext(MapEvent.Finish(touching, st))
                    }
                    startViewModel = null
                }
            }

            override fun onMapStatusChange(status: MapStatus?) {

            }

            // Per-listener state shared by the start and finish callbacks.
            private var startViewModel: MapOverlayController? = null
        })
    }

    /**
     * Applies the status with setMapStatus, so the camera moves without animation, unlike the
     * overload below.
     */
    override fun animateToMapStatus(status: MidMapStatus) {
        MainThread.checkOnMainThread()
        Timber.d("updateMapStatus ${status.center} ${status.zoom} ")
        baiduMap.setMapStatus(toMapStatusUpdate(status))
    }

    override fun animateCamera(llLeft: Location, llRight: Location, dx: Int, dy: Int) {
        MainThread.checkOnMainThread()
        // zoomLevel is the view width here, and it is 0 before layout, so the call is skipped
        // then. With a 1080 by 1920 view, dx 40 and dy 60, the bounds of the two corners are
        // fitted into 1000 by 1800 pixels.
        if (this.zoomLevel != 0) {
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngBounds(
                    LatLngBounds.Builder().include(toLatLng(llLeft)).include(toLatLng(llRight)).build(),
                    this.zoomLevel - dx * 2,
                    this.minZoom - dy * 2))
        }
    }

    override fun animateToMapStatus(status: MidMapStatus, duration: Int) {
        MainThread.checkOnMainThread()
        Timber.d("animateToMapStatus ${status.center} ${status.zoom}")
       // A status whose center equals Location.EMPTY is dropped, so the camera never animates to
       // the empty location.
       if ( status.center == Location.EMPTY) {
           return
       }
        baiduMap.animateMapStatus(toMapStatusUpdate(status))
    }

    /**
     * Route overlays become filled polygons and point overlays become circles. Any other overlay
     * model throws NotImplementedError.
     */
    override fun createOverlayView(overlay: MapOverlay2<*>) : MapLayer {
        return when (overlay) {
            is MarkerOverlay -> {
                BaiduMarkerOverlay(overlay)
            }
            is RouteOverlay -> {
                BaiduPolygonOverlay(overlay)
            }
            is PolylineOverlay -> {
                BaiduPolylineOverlay(overlay)
            }
            is PointOverlay -> {
                BaiduCircleOverlay(overlay)
            }
            else -> {
                throw NotImplementedError("This part is not implemented yet")
            }
        }
    }

    /**
     * Open so a subclass can change how raw bitmaps become SDK descriptors.
     */
    protected open fun toBitmapDescriptor(bitmap: Bitmap): BitmapDescriptor {
        return BitmapDescriptorFactory.fromBitmap(bitmap)
    }

    /**
     * Open for the same reason; the result of the base class lookup must be a BitmapDescriptor.
     */
    protected open fun toBitmapDescriptorWithRequest(request: BitmapRequestData, bitmap: Bitmap, cache: Boolean): BitmapDescriptor {
        return super.getOrCreateBitmapOverlay(request, bitmap, cache) as BitmapDescriptor
    }

    /**
     * Read by animateCamera as a pixel width. minZoom below is read there as the height.
     */
    override val zoomLevel: Int
        get() = mapView.width

    override val minZoom: Int
        get() = mapView.height

    /**
     * Wraps one Baidu Marker. The marker is null until the first icon load completes, and setters
     * called before then do nothing.
     */
    inner class BaiduMarkerOverlay(private val model: MarkerOverlay): MapOverlay {
        /**
         * Compared by identity in the marker-tap listener to find the overlay that was tapped.
         */
        var marker: Marker? = null
        private var imageTarget : BitmapLoader? = null
        private var bitmap : Bitmap? = null
        /**
         * Remembers a reset that came before the marker existed, so the marker is raised when it
         * is created.
         */
        private var toTopPending = false

        init {
            // Starts the first icon load at construction. The marker itself appears only when that
            // load finishes.
            setBitmapData(model.bitmapData)
        }

        /**
         * Cancels any pending load and clears imageTarget, so a load that still completes after
         * removal fails the identity check in onBitmapLoaded and cannot add a marker.
         */
        override fun remove() {
            imageTarget?.cancel()
            marker?.remove()
            imageTarget = null
            marker = null
            bitmap = null
        }

        override fun setVisible(visible: Boolean) {
            marker?.setVisible(visible)
        }

        /**
         * Brings the marker to the top now, or defers that until creation if no marker exists yet.
         */
        override fun reset() {
            if (marker != null) {
                marker?.setToTop()
            } else {
                toTopPending = true
            }
        }

        /**
         * Rotation and location changes before the marker exists are not stored here. A marker
         * created later reads rotation and location from the model instead.
         */
        override fun setRotation(rotation: Float) {
            marker?.setRotate(rotation)
        }

        override fun setLocation(location: Location) {
            marker?.setPosition(toLatLng(location))
        }

        override fun setBitmapData(bitmapData: MarkerBitmapData) {
            MainThread.checkOnMainThread()
            // Only the newest request may update the marker; the previous one is cancelled and
            // replaced.
            imageTarget?.cancel()
            imageTarget = object: BitmapLoader() {
                override fun onBitmapLoaded(resource: Bitmap) {
                    // setBitmapData swaps imageTarget on every call, so a load from an earlier call
                    // that finishes late sees itself replaced and returns here instead of
                    // overwriting the newer icon.
                    if (imageTarget != this) {
                        return
                    }
                    bitmap = resource

                    val location = toLatLng(model.location)
                    var localMake: Marker? = this@BaiduMarkerOverlay.marker
                    // For an existing marker, only the animation type, anchor, icon and z-index
                    // change. Position, visibility and rotation stay as the setters last left
                    // them.
                    if (localMake != null) {

                        localMake.setAnimateType(MarkerOptions.MarkerAnimateType.none.ordinal)
                        localMake.setAnchor(bitmapData.anchorX, bitmapData.anchorY)
                        localMake.icon = this@BaiduMapImpl.toBitmapDescriptorWithRequest(bitmapData.load, resource, bitmapData.cache)
                        if (bitmapData.top) {
                            // Puts top markers just below Int.MAX_VALUE in z-order.
                            localMake.setZIndex(Int.MAX_VALUE - 1)
                        }
                    } else  {
                        // A new marker takes position, z-index from the model's latitude,
                        // visibility and rotation from the model at the moment the icon arrives.
                        var options = MarkerOptions()
                                .position(location)
                                .zIndex(OverlayZOrder.zIndexFor(this@BaiduMarkerOverlay.model.location.latitude, this@BaiduMarkerOverlay))
                                .icon(this@BaiduMapImpl.toBitmapDescriptorWithRequest(bitmapData.load, resource, bitmapData.cache))
                                .visible(this@BaiduMarkerOverlay.model.isVisible())
                                .rotate(this@BaiduMarkerOverlay.model.rotation)
                                .anchor(bitmapData.anchorX, bitmapData.anchorY)
                        if (bitmapData.animateShow) {
                            options = options
                                    .animateType(MarkerOptions.MarkerAnimateType.grow)
                        }
                        localMake = null
                        // If addOverlay throws or returns something other than a Marker, the
                        // marker stays null. The setters then do nothing, and a later
                        // setBitmapData tries creation again.
                        try {
                            localMake = (baiduMap.addOverlay(options) as Marker)
                        } catch (e: Exception) {
                        }
                        this@BaiduMarkerOverlay.marker = localMake

                        // A pending reset is applied once and then cleared.
                        if (localMake != null && (bitmapData.top || this@BaiduMarkerOverlay.toTopPending)) {
                            localMake.setToTop()
                            this@BaiduMarkerOverlay.toTopPending = false
                        }
                    }
                }
            }
            // The non-null assertion holds because imageTarget was assigned just above on the main
            // thread.
            loaderProvider.loadBitmapRequest(bitmapData.load, imageTarget!!)
        }

    }

    /**
     * Wraps one Polygon built from the route points. The route must be non-empty, since route[0]
     * is read for the z-order, and an empty list throws IndexOutOfBoundsException at construction.
     */
    inner class BaiduPolygonOverlay(model: RouteOverlay): MapNavigator {
        private val latitude = model.route[0].latitude
        private val polygon: Polygon

        init {
            val points = model.route.map { toLatLng(it) }
            val localOptions = PolygonOptions().points(points)
                    .fillColor(model.fillColor)
                    .stroke(Stroke(model.strokeWidth, model.strokeColor))
                    .visible(model.isVisible())
                    .zIndex(OverlayZOrder.zIndexFor(latitude, this))
            // The polygon is added to the map in the constructor and lives until remove, so every
            // setter acts on a real SDK object.
            this.polygon = this@BaiduMapImpl.baiduMap.addOverlay(localOptions) as Polygon
        }

        override fun remove() {
            this.polygon.remove()
        }

        override fun setVisible(visible: Boolean) {
            this.polygon.setVisible(visible)
        }

        override fun setFillColor(color: Int) {
            this.polygon.setFillColor(color)
        }

        override fun setStrokeColor(color: Int) {
            // Baidu strokes are replaced whole, so the current width is read back and kept when
            // only the color changes. setStrokeWidth below does the same with the color.
            this.polygon.setStroke(Stroke(this.polygon.stroke.strokeWidth, color))
        }

        override fun setStrokeWidth(size: Int) {
            this.polygon.setStroke(Stroke(size, this.polygon.stroke.color))
        }
    }

    /**
     * Wraps one Polyline. Like the polygon, it needs at least one route point and adds itself to
     * the map on construction.
     */
    inner class BaiduPolylineOverlay(model: PolylineOverlay): MapRoute {
        private val latitude = model.route[0].latitude
        private val polyline: Polyline

        init {
            val points = model.route.map { toLatLng(it) }
            val localOptions = PolylineOptions().points(points)
            // When a texture asset name is given, only the texture is set. Color, width,
            // visibility and z-index are then left at the SDK defaults.
            if (model.strokeBitmap.isNotEmpty()) {
                localOptions.customTexture(BitmapDescriptorFactory.fromAsset(model.strokeBitmap))
            } else {
                localOptions.color(model.strokeColor)
                        .width(model.strokeWidth)
                        .keepScale(false)
                        .visible(model.isVisible())
                        .zIndex(OverlayZOrder.zIndexFor(latitude, this))
            }
            polyline = baiduMap.addOverlay(localOptions) as Polyline
        }


        override fun remove() {
            polyline.remove()
        }

        override fun setVisible(visible: Boolean) {
            polyline.isVisible = visible
        }

        override fun setStrokeColor(color: Int) {
            polyline.setColor(color)
        }

        override fun setStrokeWidth(width: Int) {
            polyline.setWidth(width)
        }

        /**
         * A line has no fill, so this call has no effect.
         */
        override fun setFillColor(fillColor: Int) {
        }
    }

    /**
     * Wraps one Circle centred on the model location, added to the map on construction.
     */
    inner class BaiduCircleOverlay(model: PointOverlay): MapControl {
        private val latitude = model.location.latitude
        private val circle: Circle

        init {
            val localOptions = CircleOptions()
                    .center(toLatLng(model.location))
                    .fillColor(model.fillColor)
                    .stroke(Stroke(model.strokeWidth, model.strokeColor))
                    .radius(model.radius)
                    .visible(model.isVisible())
                    .zIndex(OverlayZOrder.zIndexFor(latitude, this))

            this.circle = baiduMap.addOverlay(localOptions) as Circle
        }

        override fun remove() {
            circle.remove()
        }

        override fun setVisible(visible: Boolean) {
            circle.setVisible(visible)
        }

        override fun setFillColor(color: Int) {
            circle.setFillColor(color)
        }

        override fun setStrokeColor(color: Int) {
            // Replaces the stroke whole, keeping the current width; the width setter below keeps
            // the current color.
            circle.setStroke(Stroke(circle.stroke.strokeWidth, color))
        }

        override fun setStrokeWidth(size: Int) {
            circle.setStroke(Stroke(size, circle.stroke.color))
        }
    }

    /**
     * Converts the SDK camera state into the shared status type, keeping only the center and zoom.
     */
    private fun toLocationStatus(status: MapStatus): MidMapStatus {
        val location = toLocation(status.target)
        return MidMapStatus(location, status.zoom)
    }

    /**
     * Builds an update that sets center and zoom together. Bounds, tilt and rotation from other
     * sources are not carried over.
     */
    private fun toMapStatusUpdate(status: MidMapStatus): MapStatusUpdate {
        return MapStatusUpdateFactory.newLatLngZoom(toLatLng(status.center), status.zoom)
    }
}
