/*
 * Renders the map abstraction on Google Maps. A CustomMapView is forwarded the host's lifecycle,
 * and once the GoogleMap is ready its UI is locked down and its listeners are bound. Camera
 * movement and map clicks flow back to the view model as MidMapStatus and Location values. The
 * inner classes turn model overlays into Google markers, polygons, polylines and circles, and
 * GCJ02 coordinates are converted to WGS84 before they reach the map. Camera calls and overlay
 * construction use thirdMap, so they work only after restoreState has received the map, and most
 * entry points check that they run on the main thread.
 */
package com.zallerex.infrastructure.map.googleimpl

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.zallerex.android.app.ActivityState
import com.zallerex.android.app.LifecycleHost
import com.zallerex.android.app.LifecycleStage
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.os.MainThread
import com.zallerex.glide.BitmapLoader
import com.zallerex.glide.BitmapRequestData
import com.zallerex.glide.loadBitmapRequest
import com.zallerex.infrastructure.location.CoordinateConverter
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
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
import com.zallerex.infrastructure.map.mid.MarkerOverlay as MarkerModel
import com.zallerex.infrastructure.map.mid.OverlayZOrder
import com.zallerex.infrastructure.map.mid.PointOverlay
import com.zallerex.infrastructure.map.mid.PolylineOverlay as PolylineModel
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay

class GoogleMapImpl(activity: LifecycleHost, private val loaderProvider: PicassoProvider) : MapRenderer(activity, ImplementationType.GOOGLE, CustomMapViewFactory.create(activity)) {
    /**
     * Set at each camera move start to whether the move came from a user gesture, and reported
     * again in the matching Finish event.
     */
    var userGestureActive = false
    /**
     * Holds the view model that received the last Start event. The camera change listener sends
     * Finish only when that same instance is still current, then clears the field, so a view model
     * swapped in mid-move gets no unmatched Finish.
     */
    var overlayManager: MapOverlayController? = null
    /**
     * Assigned once in the getMapAsync callback. Reading it earlier throws
     * UninitializedPropertyAccessException, and that includes every shape overlay constructor.
     */
    private lateinit var thirdMap: GoogleMap
    private val mapView = view as CustomMapView
    override fun restoreState(savedInstanceState: Bundle?) {
        // The Maps SDK needs onCreate on the MapView before getMapAsync and the other lifecycle
        // calls.
        mapView.onCreate(savedInstanceState)
        // The isAttached guard keeps setup from running twice if the callback fires again, so the
        // listeners are bound only once.
        mapView.getMapAsync { map ->
            if (!isAttached) {
                isAttached = true
                thirdMap = map
                initUiSettings()
                mountViewModel()
            }
        }
        // Forwards the host's lifecycle stages to the MapView, which needs them to start, pause
        // and release rendering.
        activity.lifecycleStage.subscribe { stage ->
            when (stage) {
                is LifecycleStage.ForegroundState -> mapView.onStart()
                is LifecycleStage.ResumeStage -> mapView.onResume()
                is LifecycleStage.PauseStage -> mapView.onPause()
                is LifecycleStage.StopStage -> mapView.onStop()
                is LifecycleStage.DestroyStage -> mapView.onDestroy()
            }
        }
        // Low-memory and save-state events are forwarded too. Saved writes the map's state into
        // the outgoing bundle that onCreate later reads back.
        activity.lifecycleEvents.subscribe { state ->
            when (state) {
                is ActivityState.Idle -> mapView.onLowMemory()
                is ActivityState.Saved -> mapView.onSaveInstanceState(state.outBundle)
            }
        }
    }

    /**
     * Default controls, rotate and tilt gestures, indoor display and the my-location layer are all
     * switched off. The lint suppression covers the isMyLocationEnabled call.
     */
    @SuppressLint("MissingPermission")
    private fun initUiSettings() {
        thirdMap.uiSettings.isCompassEnabled = false
        thirdMap.uiSettings.isIndoorLevelPickerEnabled = false
        thirdMap.uiSettings.isMyLocationButtonEnabled = false
        thirdMap.uiSettings.isMapToolbarEnabled = false
        thirdMap.uiSettings.isRotateGesturesEnabled = false
        thirdMap.uiSettings.isTiltGesturesEnabled = false
        thirdMap.uiSettings.isZoomControlsEnabled = false
        thirdMap.isIndoorEnabled = false
        thirdMap.isMyLocationEnabled = false
        // Taps on empty map are passed to the view model as a WGS84 Location.
        thirdMap.setOnMapClickListener { latLng ->
            MainThread.checkOnMainThread()
            viewModel?.updateLocation(latLng.toLocation())
        }
        bindCameraListeners()
        bindMarkerClickListener()
    }

    private fun bindCameraListeners() {
        // Null positions are ignored. Each change becomes the view model's status, and a Finish
        // event carries the gesture flag recorded at the last move start.
        thirdMap.setOnCameraChangeListener { position ->
            if (position == null) return@setOnCameraChangeListener
            MainThread.checkOnMainThread()
            val newStatus = position.toMapStatus()
            val vm = viewModel
            vm?.status = newStatus
            if (viewModel == overlayManager) {
                overlayManager?.statusChanges?.onNext(MapEvent.Finish(userGestureActive, newStatus))
            }
            overlayManager = null
        }
        // REASON_GESTURE marks a user drag or pinch. Moves made through moveCamera or
        // animateCamera report other reasons, so userGestureActive is false for them.
        thirdMap.setOnCameraMoveStartedListener { reason ->
            MainThread.checkOnMainThread()
            overlayManager = viewModel
            userGestureActive = reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE
            overlayManager?.statusChanges?.onNext(MapEvent.Start(userGestureActive))
        }
    }

    override fun animateToMapStatus(s: MidMapStatus) {
        MainThread.checkOnMainThread()
        thirdMap.moveCamera(s.toCameraUpdate())
    }

    override fun animateToMapStatus(mapStatus: MidMapStatus, animationDuration: Int) {
        MainThread.checkOnMainThread()
        // The duration is in milliseconds, and no completion callback is passed.
        thirdMap.animateCamera(mapStatus.toCameraUpdate(), animationDuration, null)
    }

    /**
     * Each model type gets its Google-backed view, and any other MapOverlay2 subtype throws
     * NotImplementedError. The shape overlays add themselves to the map when built, while
     * MarkerOverlay waits for its bitmap.
     */
    override fun createOverlayView(overlay: MapOverlay2<*>): MapLayer {
        return when (overlay) {
            is MarkerModel -> MarkerOverlay(overlay)
            is RouteOverlay -> PolygonOverlay(overlay)
            is PolylineModel -> PolylineOverlay(overlay)
            is PointOverlay -> CircleOverlay(overlay)
            else -> throw NotImplementedError("This part is not implemented yet")
        }
    }

    protected fun toBitmapDescriptor(bitmap: Bitmap): BitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap)

    /**
     * Goes through the base class's getOrCreateBitmapOverlay and casts the result, so a base
     * result that is not a BitmapDescriptor throws ClassCastException.
     */
    protected fun toBitmapDescriptorFromRequest(request: BitmapRequestData, bitmap: Bitmap, cache: Boolean) =
            super.getOrCreateBitmapOverlay(request, bitmap, cache) as BitmapDescriptor

    override fun createBitmapOverlay(bitmap: Bitmap): BitmapDescriptor = toBitmapDescriptor(bitmap)

    override fun getOrCreateBitmapOverlay(request: BitmapRequestData, bitmap: Bitmap, cache: Boolean): BitmapDescriptor =
            toBitmapDescriptorFromRequest(request, bitmap, cache)

    override val zoomLevel: Int
        get() = mapView.width

    override val minZoom: Int
        get() = mapView.height

    /**
     * The guard reads zoomLevel, which returns the view width, so the bounds update is skipped
     * until the view has a nonzero width. Google Maps rejects newLatLngBounds with padding on a
     * map that has not been laid out. The padding is the smaller of the two values: paddingX 40
     * and paddingY 24 give 24 on every side.
     */
    override fun animateCamera(topLeftLoc: Location, bottomRightLoc: Location, paddingX: Int, paddingY: Int) {
        MainThread.checkOnMainThread()
        if (zoomLevel > 0)
            thirdMap.animateCamera(CameraUpdateFactory.newLatLngBounds(LatLngBounds.Builder()
                    .include(topLeftLoc.toLatLng())
                    .include(bottomRightLoc.toLatLng())
                    .build(), Math.min(paddingX, paddingY)))
    }

    /**
     * Coordinates from the map are WGS84, so results are tagged that way.
     */
    private fun LatLng.toLocation() = Location(latitude, longitude, CoordinateType.WGS84)

    private fun CameraPosition.toMapStatus(): MidMapStatus =
            MidMapStatus(target.toLocation(), zoom)

    private fun MidMapStatus.toCameraUpdate(): CameraUpdate =
            CameraUpdateFactory.newLatLngZoom(center.toLatLng(), zoom)

    /**
     * Only GCJ02 is converted. Every other type, WGS84 included, passes its latitude and longitude
     * unchanged.
     */
    private fun Location.toLatLng(): LatLng = when (coordinateType) {
        CoordinateType.GCJ02 -> convertToWgs84()
        else -> LatLng(latitude, longitude)
    }

    private fun Location.convertToWgs84(): LatLng {
        val (lat, lon) = CoordinateConverter.convertToWgs84(this)
        return LatLng(lat, lon)
    }

    /**
     * The Google marker is created lazily when the first bitmap arrives. Until then marker stays
     * null, and setVisible, setRotation and setLocation have no effect.
     */
    inner class MarkerOverlay(private val model: MarkerModel) : MapOverlay {
        /**
         * Records a reset that arrived before the marker existed, so the raise can be applied when
         * the marker is created.
         */
        private var zIndexPending = false
        /**
         * The active loader. A later setBitmapData replaces it and cancels the old one.
         */
        private var imageRequest: BitmapLoader? = null
        var marker: Marker? = null

        private var iconBitmap: Bitmap? = null

        init {
            // Starts the first image load as soon as the overlay is built.
            setBitmapData(model.bitmapData)
        }

        override fun setBitmapData(bitmapData: MarkerBitmapData) {
            MainThread.checkOnMainThread()

            // Cancels the earlier load so its result cannot overwrite a newer icon.
            imageRequest?.cancel()
            val loader = object : BitmapLoader() {
                override fun onBitmapLoaded(resource: Bitmap) {
                    // Drops stale callbacks: only the loader stored last may touch the marker.
                    if (imageRequest != this) return
                    iconBitmap = resource
                    val markerLatLng = model.location.toLatLng()
                    // An existing marker only gets the new anchor and icon, plus the top z-index
                    // when asked. Its position, rotation and visibility stay as they are.
                    marker?.apply {
                        setAnchor(bitmapData.anchorX, bitmapData.anchorY)
                        setIcon(toBitmapDescriptorFromRequest(bitmapData.load, resource, bitmapData.cache))
                        if (bitmapData.top) {
                            // Top markers get the largest float z-index, one above the
                            // Float.MAX_VALUE - 1 that reset uses, so they stay above
                            // brought-forward markers.
                            setZIndex(Float.MAX_VALUE)
                        }
                    } ?: run {
                        // For the first bitmap, the marker is built with its position, a z-order
                        // from OverlayZOrder keyed on latitude, the model's visibility and the
                        // negated rotation.
                        val options = MarkerOptions()
                                .position(markerLatLng)
                                .zIndex(OverlayZOrder.zIndexFor(markerLatLng.latitude, this@MarkerOverlay).toFloat())
                                .icon(toBitmapDescriptorFromRequest(bitmapData.load, resource, bitmapData.cache))
                                .visible(model.isVisible())
                                .rotation(-model.rotation)
                                .anchor(bitmapData.anchorX, bitmapData.anchorY)
                        // If adding the marker throws, marker stays null, and the next bitmap load
                        // tries again to create it.
                        marker = try {
                            thirdMap.addMarker(options)
                        } catch (e: Exception) {
                            null
                        }
                        // A raise recorded by reset before creation is applied now, and a top
                        // marker then takes the largest z-index.
                        if (marker != null && zIndexPending) {
                            marker?.zIndex = Float.MAX_VALUE - 1
                            zIndexPending = false
                        }
                        if (bitmapData.top) {
                            marker?.zIndex = Float.MAX_VALUE
                        }
                    }
                }
            }
            imageRequest = loader
            loaderProvider.loadBitmapRequest(bitmapData.load, loader)
        }

        /**
         * Clearing imageRequest also makes any in-flight callback fail the staleness check, so a
         * removed overlay is not recreated.
         */
        override fun remove() {
            imageRequest?.cancel()
            marker?.remove()
            imageRequest = null
            iconBitmap = null
            marker = null
        }

        override fun setVisible(visible: Boolean) {
            marker?.isVisible = visible
        }

        /**
         * Raises the marker to just below the top-marker level. With no marker yet, the raise is
         * deferred through zIndexPending.
         */
        override fun reset() {
            marker?.let {
                it.zIndex = Float.MAX_VALUE - 1
            } ?: run {
                zIndexPending = true
            }
        }

        override fun setRotation(rotation: Float) {
            // The rotation is negated before it is applied to the marker, the same as at creation.
            marker?.rotation = -rotation
        }

        override fun setLocation(location: Location) {
            marker?.position = location.toLatLng()
        }
    }

    /**
     * The polygon is added to the map when the overlay is built, and the route's first point sets
     * its z-order, so an empty route throws IndexOutOfBoundsException.
     */
    inner class PolygonOverlay(model: RouteOverlay) : MapNavigator {
        private val anchorLatitude = model.route[0].latitude

        private val polygon: Polygon = thirdMap.addPolygon(
                PolygonOptions()
                        .addAll(model.route.map { it.toLatLng() })
                        .fillColor(model.fillColor)
                        .strokeColor(model.strokeColor)
                        .strokeWidth(model.strokeWidth.toFloat())
                        .visible(model.isVisible())
                        .zIndex(OverlayZOrder.zIndexFor(anchorLatitude, this).toFloat())
        )

        override fun remove() {
            polygon.remove()
        }

        override fun setVisible(visible: Boolean) {
            polygon.isVisible = visible
        }

        override fun setFillColor(fillColor: Int) {
            polygon.fillColor = fillColor
        }

        override fun setStrokeColor(strokeColor: Int) {
            polygon.strokeColor = strokeColor
        }

        override fun setStrokeWidth(strokeWidth: Int) {
            polygon.strokeWidth = strokeWidth.toFloat()
        }
    }

    /**
     * Like the polygon, the polyline is drawn when built and takes its z-order from its first
     * point's latitude, so an empty route throws.
     */
    inner class PolylineOverlay(model: PolylineModel) : MapRoute {
        private val anchorLatitude = model.route[0].latitude

        private val polyline: Polyline = thirdMap.addPolyline(
                PolylineOptions()
                        .addAll(model.route.map { it.toLatLng() })
                        .color(model.strokeColor)
                        .width(model.strokeWidth.toFloat())
                        .visible(model.isVisible())
                        .zIndex(OverlayZOrder.zIndexFor(anchorLatitude, this).toFloat())
        )

        override fun remove() {
            polyline.remove()
        }

        override fun setVisible(visible: Boolean) {
            polyline.isVisible = visible
        }

        override fun setFillColor(fillColor: Int) {
        }

        override fun setStrokeColor(strokeColor: Int) {
            polyline.color = strokeColor
        }

        override fun setStrokeWidth(strokeWidth: Int) {
            polyline.width = strokeWidth.toFloat()
        }
    }

    /**
     * Draws a circle centred on the point location. Google Maps reads the radius in meters.
     */
    inner class CircleOverlay(model: PointOverlay) : MapControl {
        private val anchorLatitude = model.location.latitude

        private val circle: Circle = thirdMap.addCircle(CircleOptions()
                .center(model.location.toLatLng())
                .fillColor(model.fillColor)
                .strokeColor(model.strokeColor)
                .strokeWidth(model.strokeWidth.toFloat())
                .radius(model.radius.toDouble())
                .visible(model.isVisible())
                .zIndex(OverlayZOrder.zIndexFor(anchorLatitude, this).toFloat())
        )

        override fun remove() {
            circle.remove()
        }

        override fun setVisible(visible: Boolean) {
            circle.isVisible = visible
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

    private fun bindMarkerClickListener() {
        // Returning true consumes the tap, so Google Maps skips its default centering and info
        // window. Returning false lets that default run.
        thirdMap.setOnMarkerClickListener { marker ->
            MainThread.checkOnMainThread()
            try {
                viewModel?.apply {
                    getOverlays().values.forEach { overlays ->
                        overlays.forEach {
                            // A tap counts only for a TitledMarkerOverlay whose view is a
                            // MarkerOverlay holding this exact Marker, and only the first match
                            // gets onOverlayTap.
                            if (it is TitledMarkerOverlay && (it.view as? MarkerOverlay)?.marker == marker) {
                                onOverlayTap(it)
                                return@setOnMarkerClickListener true
                            }
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
            false
        }
    }

}
