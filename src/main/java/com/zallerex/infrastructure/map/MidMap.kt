/*
 * Keeps a map screen's state in memory, with an empty FrameLayout as its view, so the camera,
 * padding, markers, routes and location layer are plain fields and lists. A screen creates it
 * through create, calls initSdk with its saved bundle, forwards its lifecycle calls and registers
 * listeners. The ready listener fires once the runnable that initSdk posts has run. Every camera
 * change goes through moveTo, which stores the status and notifies the state listener, so
 * moveToLocation, animateTo and zoomToBounds all report the same way. Markers and routes remove
 * themselves through inner classes that edit this map's lists, and onDestroy empties the lists and
 * drops every listener.
 */
package com.zallerex.infrastructure.map

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.mid.MapRoute
import com.zallerex.infrastructure.map.mid.PolylineOverlay
import io.reactivex.functions.Consumer

/**
 * The map of one screen, a renderer that draws nothing: it keeps the camera (centre, zoom), the
 * padding, the location layer, the markers and the routes, and tells its listeners when it has
 * loaded, when the camera moves and when the location layer moves.
 */
class MidMap private constructor(context: Context, private val type: ImplementationType, private var status: MidMapStatus) {

    companion object {
        /**
         * The plain location mode: the layer shows the device location and the camera does not
         * follow it (the screens move the camera themselves).
         */
        const val MY_LOCATION_MODE = 0

        /**
         * Bundle keys that restoreState writes and initSdk reads back; a bundle holding KEY_ZOOM
         * is taken to hold all four.
         */
        private const val KEY_LATITUDE = "midmap.latitude"
        private const val KEY_LONGITUDE = "midmap.longitude"
        private const val KEY_COORDINATE = "midmap.coordinate"
        private const val KEY_ZOOM = "midmap.zoom"

        fun create(context: Context, type: ImplementationType, status: MidMapStatus): MidMap = MidMap(context, type, status)
    }

    /**
     * zoomToBounds reads this view's laid-out width and height, which stay 0 until the view has
     * been measured.
     */
    val view: View = FrameLayout(context)

    /**
     * Set only by the runnable that initSdk posts and cleared by onDestroy; setReadyListener
     * checks it to decide whether to call back at once.
     */
    private var loaded = false
    private var visible = false
    private var readyListener: ReadyListener? = null
    private var locationListener: MapLocationListener? = null
    private var stateListener: MapStateListener? = null

    var paddingTop = 0
        private set
    var paddingBottom = 0
        private set

    var myLocationIcon: Bitmap? = null
        private set
    var myLocationMode = MY_LOCATION_MODE
        private set
    var myLocationVisible = false
        private set
    var myLocation: Location? = null
        private set

    private val markers = mutableListOf<MapOverlay>()
    private val routes = mutableListOf<PolylineOverlay>()
    private var nextId = 1L

    /**
     * Initialises the map SDK of this map's type, takes back the camera a saved screen kept, and
     * reports the map loaded once its view is on the main thread's queue.
     */
    fun initSdk(savedInstanceState: Bundle?) {
        BaseMapController.initSdk(type)
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            status = MidMapStatus(Location(savedInstanceState.getDouble(KEY_LATITUDE), savedInstanceState.getDouble(KEY_LONGITUDE),
                    CoordinateType.valueOf(savedInstanceState.getString(KEY_COORDINATE)!!)), savedInstanceState.getFloat(KEY_ZOOM))
        }
        // Posting delays the ready call until the main thread's queue reaches it, so a listener
        // set right after initSdk is still told, through the stored readyListener.
        view.post {
            loaded = true
            readyListener?.onReady()
        }
    }

    /**
     * Called with the bundle the screen is saving: the camera is kept in it for [initSdk].
     */
    fun restoreState(bundle: Bundle) {
        bundle.putDouble(KEY_LATITUDE, status.center.latitude)
        bundle.putDouble(KEY_LONGITUDE, status.center.longitude)
        bundle.putString(KEY_COORDINATE, status.center.coordinateType.name)
        bundle.putFloat(KEY_ZOOM, status.zoom)
    }

    /**
     * onStart and onResume both pass true, and setVisible reports only real changes, so a start
     * followed by a resume tells the listener once.
     */
    fun onStart() = setVisible(true)

    fun onResume() = setVisible(true)

    fun onPause() = setVisible(false)

    fun onStop() = setVisible(false)

    /**
     * Drops the location icon while the location layer is hidden; [setMyLocationIcon] sets it again.
     */
    fun onLowMemory() {
        if (!myLocationVisible) myLocationIcon = null
    }

    fun onDestroy() {
        loaded = false
        markers.clear()
        routes.clear()
        readyListener = null
        locationListener = null
        stateListener = null
    }

    private fun setVisible(visible: Boolean) {
        if (this.visible != visible) {
            this.visible = visible
            stateListener?.onVisibilityChanged(visible)
        }
    }

    fun isMapLoaded(): Boolean = loaded

    /**
     * A listener set after the load is told at once.
     */
    fun setReadyListener(listener: ReadyListener) {
        readyListener = listener
        // For one load the listener is called once: before loading, the posted runnable calls it;
        // after loading, this line does.
        if (loaded) listener.onReady()
    }

    fun setLocationListener(listener: MapLocationListener) {
        locationListener = listener
    }

    fun setStateListener(listener: MapStateListener) {
        stateListener = listener
    }

    fun currentStatus(): MidMapStatus = status

    fun setPadding(top: Int, bottom: Int) {
        paddingTop = top
        paddingBottom = bottom
    }

    fun moveTo(status: MidMapStatus) {
        this.status = status
        stateListener?.onOptionsChanged(status)
    }

    fun animateTo(status: MidMapStatus) = moveTo(status)

    /**
     * Moves the location layer and the camera (at the current zoom) to the location.
     */
    fun moveToLocation(location: Location) {
        myLocation = location
        locationListener?.onLocationChanged(location)
        moveTo(MidMapStatus(location, status.zoom))
    }

    fun setMyLocationIcon(bitmap: Bitmap, mode: Int) {
        myLocationIcon = bitmap
        myLocationMode = mode
        myLocationVisible = true
    }

    fun hideMyLocation() {
        myLocationVisible = false
    }

    /**
     * Centres the camera on the bounds and, once the view has a size, picks the largest zoom
     * (Web Mercator, 256-pixel tiles) at which they fit inside the view less the padding given.
     */
    fun zoomToBounds(southWest: Location, northEast: Location, paddingX: Int, paddingY: Int) {
        val center = Location((southWest.latitude + northEast.latitude) / 2, (southWest.longitude + northEast.longitude) / 2, southWest.coordinateType)
        val width = view.width - 2 * paddingX
        val height = view.height - paddingTop - paddingBottom - 2 * paddingY
        val lngSpan = Math.abs(northEast.longitude - southWest.longitude)
        // Latitude span is measured in Mercator y rather than degrees, because map pixels per
        // degree of latitude grow away from the equator.
        val latSpan = Math.abs(mercatorY(northEast.latitude) - mercatorY(southWest.latitude))
        // If the view has no size yet, or the box is a single point, the current zoom stays and
        // only the centre moves.
        var zoom = status.zoom
        if (width > 0 && height > 0 && (lngSpan > 0 || latSpan > 0)) {
            // At zoom z the world is 256·2^z pixels wide, so z = log2(width·360 / (lngSpan·256)).
            // For a width of 1080 and a span of 0.05° that is log2(30375) ≈ 14.9. A zero span on
            // one axis leaves the other axis to decide.
            val zoomX = if (lngSpan > 0) log2(width * 360.0 / (lngSpan * 256)) else Double.MAX_VALUE
            val zoomY = if (latSpan > 0) log2(height * 2 * Math.PI / (latSpan * 256)) else Double.MAX_VALUE
            zoom = Math.min(zoomX, zoomY).toFloat()
        }
        moveTo(MidMapStatus(center, zoom))
    }

    private fun mercatorY(latitude: Double): Double {
        val rad = Math.toRadians(latitude)
        // Returns Mercator y in radians: 0 at the equator, with the full map square spanning 2π,
        // which is why zoomY uses 2π where zoomX uses 360.
        return Math.log(Math.tan(Math.PI / 4 + rad / 2))
    }

    private fun log2(value: Double): Double = Math.log(value) / Math.log(2.0)

    /**
     * Returns a copy, so callers can call remove on markers while iterating it.
     */
    fun markers(): List<MapOverlay> = markers.toList()

    fun findMarker(data: Any): MapOverlay? = markers.firstOrNull { it.tag == data }

    /**
     * A tap on the marker hands it to the callback; a marker without one is not clickable.
     */
    fun addMarker(option: MarkerOption2, callback: Consumer<MapOverlay>?): MapOverlay {
        val marker = Marker(nextId++, callback, option)
        markers.add(marker)
        return marker
    }

    /**
     * Draws the route's path as a line; removing its layer takes it off the map.
     */
    fun drawRoute(route: RouteOption): PolylineOverlay {
        val overlay = PolylineOverlay(route, route.path, ROUTE_COLOR, ROUTE_WIDTH, "", route.durationInSeconds, route.distance)
        overlay.view = RouteLayer(overlay)
        routes.add(overlay)
        return overlay
    }

    fun routes(): List<PolylineOverlay> = routes.toList()

    private inner class RouteLayer(private val overlay: PolylineOverlay) : MapRoute {
        override fun remove() {
            routes.remove(overlay)
        }

        override fun setVisible(visible: Boolean) {
            // Showing re-adds a hidden route at the end of the list, so the order of routes() can
            // change; showing a route that is already listed adds nothing.
            if (visible && !routes.contains(overlay)) routes.add(overlay) else if (!visible) routes.remove(overlay)
        }

        override fun setFillColor(color: Int) {
            overlay.fillColor = color
        }

        override fun setStrokeColor(color: Int) {
            overlay.strokeColor = color
        }

        override fun setStrokeWidth(width: Int) {
            overlay.strokeWidth = width
        }
    }

    private inner class Marker(id: Long, callback: Consumer<MapOverlay>?, option: MarkerOption2) :
            MapOverlay(id, callback, option, option.location, option.data) {

        /**
         * Starts at the option's location and can move away from it through setPosition until
         * refresh or setOption resets it.
         */
        var currentPosition: Location = option.location
            private set
        private var markerTitle = ""

        override val title: String
            get() = markerTitle

        override fun remove() {
            markers.remove(this)
        }

        /**
         * Puts the marker back where its option places it.
         */
        override fun refresh() {
            currentPosition = option.location
        }

        override fun setPosition(position: Location) {
            currentPosition = position
        }

        override fun setOption(option: MarkerOption2) {
            // Replacing the option also moves the marker to the new option's location, discarding
            // any setPosition.
            this.option = option
            currentPosition = option.location
        }

        override fun setTitle(title: String): MapOverlay {
            markerTitle = title
            return this
        }
    }
}

/** The route line's colour (opaque blue) and width in pixels. */
private val ROUTE_COLOR = 0xFF3F8CFF.toInt()
private const val ROUTE_WIDTH = 8
