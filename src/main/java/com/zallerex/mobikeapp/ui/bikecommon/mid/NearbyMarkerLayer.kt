/*
 * Keeps the map's nearby-item overlays for the bike screens in step with incoming data: it picks a
 * marker builder by item type, compares new item lists with the overlays already on the map, and
 * draws routes, fence polygons and a track marker that turns with the sensor heading. The diffing
 * methods add new items first and collect stale markers, polygons and circles into one
 * pendingCleanup runnable, which runs at once or after 500 ms. Each diffing and route method
 * starts by running any cleanup still pending, so a previous diff's removals finish before a new
 * one is worked out. Route display keeps its disposable, route overlay and camera task on the
 * caller's MapHolder, and camera moves allow for the viewport range and marker heights.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.view.View
import com.zallerex.android.app.div
import com.zallerex.android.appContext
import com.zallerex.android.density
import com.zallerex.android.os.MainThread
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.boundingBox
import com.zallerex.infrastructure.location.boundsAround
import com.zallerex.infrastructure.location.pathLength
import com.zallerex.infrastructure.location.projectBounds
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.infrastructure.map.mid.PointOverlay
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay
import com.zallerex.infrastructure.map.mid.MarkerBitmapData
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.infrastructure.map.mid.PolylineOverlay
import com.zallerex.infrastructure.sensor.sensorProvider
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.BikeStoppingFenceControl
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.Fence
import com.zallerex.mobikeapp.data.FenceInfo
import com.zallerex.mobikeapp.data.Grid
import com.zallerex.mobikeapp.data.MplInfo
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.RedPacketAreaInfo
import com.zallerex.mobikeapp.data.SpockFenceInfo
import com.zallerex.mobikeapp.databinding.MapControlLayerBinding
import com.zallerex.mobikeapp.ebike.logic.HomeSpockRidingMapLogic
import com.zallerex.mobikeapp.ebike.util.EBikeDisplayUtils
import com.zallerex.mobikeapp.temp.NearbyFenceDistance
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.mobikeapp.ui.bikecommon.PinType
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder.TitleConfig
import com.zallerex.mobikeapp.ui.mapcommon.MidMapPinLoadingController
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import zallerex.android.common.services.ServiceLocator

/**
 * Extends BikeMidPresenter with PinType.EBIKE. The three optional factory parameters fall back to
 * builders made from getImageLoaderProvider() when null. bikeType is read only by release(), where
 * SPOCK skips drawing the operation bounds.
 */
class NearbyMarkerLayer(
    activity: ModalHost,
    private val impl: ImplementationType,
    private val ui: MapControlLayerBinding,
    private val midGeoSearcher: MidMapper,
    private val viewport: RangeProvider,
    private val onMarkerClick: MarkerClickCallback,
    private val onStatusChange: MapListener,
    private val onMapClick: Toggleable,
    mplMarkerFactory: MplMarkerFactory? = null,
    redPacketAreaMarkerFactory: RedPacketAreaMarkerFactory? = null,
    freeRidePacketMarkFactory: RedPacketAreaMarkerFactory? = null,
    private val bikeType: BikeType = BikeType.LITE
) : BikeMidPresenter(activity, impl, ui.pinLoadingParent, PinType.EBIKE, midGeoSearcher, viewport, onMarkerClick, onStatusChange, onMapClick) {


    /**
     * Zoom 14 decides the fence fill color in both draw methods and both show methods: at zoom 14
     * or lower the fill has alpha 0x33, above it the lighter 0x0F.
     */
    private val fenceZoomThreshold = 14f

    private var currentZoom = defaultZoom

    /**
     * Public, and also used directly here for bike markers, for the nearest-bike highlight and for
     * the marker height in zoomToBounds.
     */
    val bikeMarkerFactory = BikeMarkerFactory(getImageLoaderProvider())
    private val mplMarkerFactory: MplMarkerFactory = mplMarkerFactory ?: MplMarkerFactory(getImageLoaderProvider())
    /**
     * The freeRidePacketMarkFactory argument is cast to NearbyMarkerBuilder<RedPacketAreaInfo>,
     * and when it is null a RedPacketAreaMarker is built instead. getMarkerFactory uses this
     * builder only for RedPacketAreaInfo items whose type is 0.
     */
    private val redPacketMarkBuilder: NearbyMarkerBuilder<RedPacketAreaInfo> = (freeRidePacketMarkFactory as NearbyMarkerBuilder<RedPacketAreaInfo>?) ?: RedPacketAreaMarker(getImageLoaderProvider())
    private val redPacketAreaMarkerFactory: RedPacketAreaMarkerFactory = redPacketAreaMarkerFactory
        ?: RedPacketAreaMarkerFactory(getImageLoaderProvider())
    private val fenceMarkerFactory = GeoFenceMarkerFactory(getImageLoaderProvider())
    private val spockFenceMarkerFactory = SpockFenceMarkerFactory(getImageLoaderProvider())
    /**
     * Lazy, so it is only built the first time a Fence item asks for a builder. The Grid builder
     * below works the same way.
     */
    val fenceRedPacketMarkerFactory by lazy {
        FenceMarkerFactory(getImageLoaderProvider())
    }
    val gridRedPacketMarkerFactory by lazy {
        RedPacketMarkerFactory(getImageLoaderProvider())
    }

    /**
     * Picks the builder from the item's runtime type. For example, a RedPacketAreaInfo with type 0
     * gets redPacketMarkBuilder and one with type 2 gets redPacketAreaMarkerFactory. Any other
     * NearbyItem subtype throws IllegalArgumentException, so a new item kind needs a branch here
     * before it can be shown.
     */
    private fun getMarkerFactory(item: NearbyItem): NearbyMarkerBuilder<NearbyItem> {
        val factory: NearbyMarkerBuilder<*> = when (item) {
            is BikeInfo -> bikeMarkerFactory
            is MplInfo -> mplMarkerFactory
            is RedPacketAreaInfo -> {
                if (item.type == 0) {
                    redPacketMarkBuilder
                } else {
                    redPacketAreaMarkerFactory
                }
            }
            is FenceInfo -> fenceMarkerFactory
            is SpockFenceInfo -> spockFenceMarkerFactory
            is Fence -> fenceRedPacketMarkerFactory
            is Grid -> gridRedPacketMarkerFactory
            else -> throw IllegalArgumentException("Not supported")
        }
        // The cast drops the element type. It holds only because the branch was chosen from this
        // same item, so callers must pass the item they looked the builder up with.
        @Suppress("UNCHECKED_CAST")
        return factory as NearbyMarkerBuilder<NearbyItem>
    }

    /**
     * Holds one overlay for each config bound that drawOperationBounds adds.
     */
    private var operationBoundPolygons: MutableList<RouteOverlay> = mutableListOf()
    /**
     * An empty list means no Spock fences are drawn. showSpockFences uses this to choose between
     * making a request and recoloring the existing fills. clearSpockFences empties it again.
     */
    private var spockFencePolygons : MutableList<RouteOverlay> = mutableListOf()
    /**
     * Works like spockFencePolygons, but for showOperationZones and clearOperationZones.
     */
    private val operationZonePolygons = mutableListOf<RouteOverlay>()

    /**
     * Default bitmap, used only when updateTrackLocation creates the track marker.
     */
    private val trackLocationMarkerBitmap : MarkerBitmapData by lazy { DefaultMarkerFactory.createDefaultMarker() }
    /**
     * Created once, by whichever of updateTrackLocation or updateTrackMarkerState runs first. Its
     * rotation then follows the sensor heading.
     */
    private var trackMarker: TitledMarkerOverlay? = null
    private var spockRidingLogic : HomeSpockRidingMapLogic? = null
    /**
     * Removal runnable from the latest diff. It is cleared both by the runnable itself and by
     * runPendingCleanup.
     */
    private var pendingCleanup : Runnable? = null
    /**
     * After the superclass release, non-SPOCK layers load the config once and draw the operation
     * bounds if operationGeoFencingOn is set. The subscription is registered with
     * lifecycleProvider.beforeDestroy.
     */
    override fun release() {
        super.release()
        if(bikeType == BikeType.SPOCK) return
        lifecycleProvider.beforeDestroy(loadConfigOnce()
            .subscribe {
                if (it.operationGeoFencingOn) {
                    drawOperationBounds()
                }
            })
    }

    /**
     * Null while the model has no map view attached.
     */
    val markerView: View?
        get() = model.mapView?.view

    /**
     * A missing config or missing bounds draws nothing. Each bound becomes a RouteOverlay of its
     * points in its boundColor, with stroke 4 and fill 0.
     */
    private fun drawOperationBounds() {
        val bounds = currentConfig()?.bounds ?: emptyList()

        bounds.forEach {
            operationBoundPolygons.add(model.addOverlay(RouteOverlay(it, it.points, it.boundColor, 4, 0)))
        }
    }

    /**
     * boundingBox is destructured into bottom-left and top-right corners, and the camera animates
     * to them with padding 10 on each axis.
     */
    fun fitToLocations(locations: List<Location>) {
        boundingBox(locations).also { (bottomLeft, topRight) ->
            model.animateToBounds(bottomLeft, topRight, 10, 10)
        }
    }

    /**
     * The formatted riding time and distance are joined with " · ". For example, 300 s and 850
     * give "<time> · <distance>" as EBikeDisplayUtils formats them.
     */
    private fun formatDurationDistance(durationSeconds: Int, distance: Int) =
            EBikeDisplayUtils.formatRidingTime(durationSeconds) + " · " + EBikeDisplayUtils.formatDistance(distance)

    /**
     * With show true, this plans a route from the pin to dest and selects dest's marker with a
     * title. With show false, it undoes both. The pin defaults to the selected location, or to the
     * map center when nothing is selected. Route state lives on the MapHolder, so the same holder
     * must be passed to show and to hide.
     */
    fun showRouteToDestination(show: Boolean, data: MapHolder, dest: NearbyItem, pinPosition: Location = selectedLocation ?: mapCenter, showDistance: Boolean = false, walking: Boolean = true, parking: Boolean = false) {
        runPendingCleanup()

        val factory = getMarkerFactory(dest)

        if (show) {
            // A disposable already on the holder means a route was requested before. In that case
            // only the stored camera task is replayed, and nothing is planned again.
            if (data.disposable != null) {
                data.cleanupTask?.run()
                return
            }
            val destLocation = dest.location
            // A failed plan becomes an empty PolylineOverlay, so the subscriber still runs and the
            // marker still gets a title.
            data.disposable = midGeoSearcher.planPolyline(true, pinPosition, destLocation)
                .onErrorReturn { PolylineOverlay(dest, emptyList(), 0, 0, "", 0, 0) }
                .blockByProgressDialog()
                .subscribe { it ->

                    val locationPoints = if (pathLength(it.route) < 10) emptyList() else it.route
                    // The box covers the route points plus the destination and the pin. A route
                    // whose pathLength is under 10 is treated as empty, so the box then spans just
                    // those two locations and no line is drawn.
                    val (bottomLeft, topRight) = boundingBox(listOf(locationPoints, listOf(destLocation, pinPosition)).flatten())

                    // adjustCameraForPin uses this height to keep the destination's title bubble
                    // inside the visible rect.
                    val infoWindowHeight = factory.markerHeight

                    // The camera move is stored on the holder so that a repeat call with the same
                    // holder (the early return above) can run it again.
                    data.cleanupTask = Runnable {
                        adjustCameraForPin(bottomLeft, topRight, destLocation, infoWindowHeight, pinPosition, markerLayer.pinHeight)
                    }

                    // red packet bikes keep the camera where it is
                    if (dest !is BikeInfo || dest.type != BikeType.RED_PACKET) {
                        // Red packet bikes still get the task stored, so a later repeat call can
                        // move the camera for them.
                        data.cleanupTask!!.run()
                    }

                    // data.layer is set only when a route line is drawn, which is why the hide
                    // branch checks it for null.
                    if(locationPoints.isNotEmpty()) {
                        data.layer = model.addOverlay(it)
                    }

                    // metric
                    val routeTime = getRouteMetric(it, walking)
                    val titleIcon = if (walking) R.drawable.home_marker_title_walking_icon else R.drawable.home_marker_title_cycling_icon
                    val distance = it.distance
                    val config = currentConfig()

                    // config title bgcolor
                    val titleConfig = if (config != null && !config.mapDirectionSwitch) {
                        TitleConfig(null)
                    } else if (showDistance) {
                        TitleConfig((distance.toString() + " 米") / (distance.toString() + " m"))
                    } else {
                        TitleConfig(if (parking) appContext.getString(R.string.zallerex_parking_award_enter_into) else formatDurationDistance(routeTime, distance),
                            if (parking) null else titleIcon,
                            if(parking) R.drawable.home_marker_title_blue_bg else R.drawable.home_marker_title_bg)
                    }

                    // Switches the destination marker to its selected form with the chosen title.
                    showItem(factory, dest, true, titleConfig)
                }
            // This runs right after subscribing, not in the route callback. It roots the pin at
            // pinPosition only while the pin layer's visible state holds data.
            if(markerLayer.visibleState.hasData()) {
                markerLayer.locationState.setData(MidMapPinLoadingController.RootedData(pinPosition))
            }
        } else {

            // Frees the pin at pinPosition with a false flag, again only while the visible state
            // holds data.
            if(markerLayer.visibleState.hasData()) {
                markerLayer.freeState.setData(MidMapPinLoadingController.FreeData(pinPosition, false))
            }

            // The route line and the bubble are removed from the map, but the holder's fields keep
            // their values.
            data.layer?.let {
                model.remove(it)
            }

            data.bubbleLayer?.let { model.remove(it) }
            // Rebuilds the destination marker in its unselected form, with no title.
            showItem(factory, dest, false, null)
        }
    }

    /**
     * Matches the item's overlays on the map to the builder's new output. An existing marker keeps
     * its overlay and only gets a new bitmap; a missing one is added from overlays[0], so
     * createMarkerItems must return the marker first. Point and route overlays are added when
     * missing and removed when the builder no longer makes one. Otherwise their stroke and fill
     * are copied onto the overlay already on the map.
     */
    private fun showItem(factory: NearbyMarkerBuilder<in NearbyItem>, item: NearbyItem, isSelection: Boolean, config: TitleConfig?) {
        val overlays = factory.createMarkerItems(item, isSelection, titleConfig = config)


        val markerOverlay: TitledMarkerOverlay? = model.findFirstTitledMarker(item)
        if (markerOverlay == null) {
            model.addOverlay(overlays[0])
        } else {
            // Only a new bitmap is built here, so the overlay object and its data stay the same
            // for later lookups by item.
            val markerData = factory.buildMarker(item, isSelection, titleConfig = config)
            markerOverlay.bitmapData = markerData
        }

        val preBoundOverlay = model.findFirstPoint(item)
        // If the builder returns several point overlays, only the last one is used.
        val newBoundOverlay = overlays.lastOrNull { it is PointOverlay } as? PointOverlay
        if (preBoundOverlay == null) {
            newBoundOverlay?.let {
                model.addOverlay(it)
            }
        } else if(newBoundOverlay == null) {
            model.remove(preBoundOverlay)
        } else {
            // copy attributes
            preBoundOverlay.strokeColor = newBoundOverlay.strokeColor
            preBoundOverlay.strokeWidth = newBoundOverlay.strokeWidth
            preBoundOverlay.fillColor = newBoundOverlay.fillColor
        }

        val preLineOverlay = model.findFirstRoute(item)
        // Uses the same rule as the point overlay: the last RouteOverlay in the output wins.
        val newLineOverlay = overlays.lastOrNull { it is RouteOverlay } as? RouteOverlay
        if (preLineOverlay == null) {
            newLineOverlay?.let {
                model.addOverlay(it)
            }
        } else if(newLineOverlay == null){
            model.remove(preLineOverlay)
        } else {
            // copy attributes
            preLineOverlay.strokeColor = newLineOverlay.strokeColor
            preLineOverlay.strokeWidth = newLineOverlay.strokeWidth
            preLineOverlay.fillColor = newLineOverlay.fillColor
        }
    }

    /**
     * Fits the box into a rect within the map view. The rect has 24dp side padding, sits 4dp
     * inside the viewport's startY and endY, and its top is pushed down by offsetInfoY.
     * projectBounds turns the box into bounds that land in that rect, so the animation itself uses
     * zero padding.
     */
    private fun adjustCameraForPin(bounding: Location, max: Location, destLocation: Location, infoWindowHeight: Int, locationOrDefault: Location, pinHeight: Int) {

        val viewportRange = viewport.viewportRange
        // Converts dp to pixels with rounding. For example, at density 3 this is 72.
        val paddingX = (density * 24 + 0.5f).toInt()

        // The split latitude lies a quarter of the way up the box. Example: bottom 30.0 and top
        // 30.4 give 30.1. A destination above it reserves the info window height. If the
        // destination is lower but the pin is above, the pin height is reserved instead; otherwise
        // nothing is reserved.
        val offsetInfoY = (bounding.latitude * 0.75 + max.latitude * 0.25).let { offsetY ->
            if (destLocation.latitude > offsetY) {

                infoWindowHeight
            } else {
                if (locationOrDefault.latitude > offsetY) {
                    pinHeight
                } else {
                    0
                }
            }
        }
        // Width and height of the map view, or 0 while no view is attached.
        val point = Point((model.mapView?.view?.width ?: 0), (model.mapView?.view?.height ?: 0))
        val rect = Rect(paddingX,
                viewportRange.startY + (density * 4 + 0.5f)
                        .toInt() + offsetInfoY,
                (model.mapView?.view?.width ?: 0) - paddingX, viewportRange.endY - (density * 4 + 0.5f).toInt()
        )

        val (newBounding, newMax) = projectBounds(point, rect, bounding, max)
        model.animateToBounds(newBounding, newMax, 0, 0)
    }

    /**
     * Horizontal padding is 4dp. Vertical padding is the larger of the space needed above the
     * viewport (plus one bike marker height and half the padding) and the space below it. Example:
     * density 2 gives 8; startY 100 and item height 60 give 164; view height 1000 and endY 900
     * give 108; so 164 is used.
     */
    fun zoomToBounds(first: Location, second: Location) {
        val viewportRange = viewport.viewportRange
        val paddingX = (density * 4 + 0.5f).toInt()
        val paddingY = Math.max(viewportRange.startY + bikeMarkerFactory.getItemHeight() + paddingX / 2, (model.mapView?.view?.height ?: 0) - viewportRange.endY + paddingX)
        model.animateToBounds(first, second, paddingX, paddingY)
    }

    /**
     * Replaces the stored runnable without running the old one.
     */
    fun setPendingCleanup(runnable: Runnable?) {
        pendingCleanup = runnable
    }

    /**
     * The stored runnable also calls setPendingCleanup(null) itself, so clearing it afterwards is
     * harmless in either order.
     */
    fun runPendingCleanup() {
        pendingCleanup?.run()
        pendingCleanup = null
    }

    /**
     * A null or empty list draws nothing. The stroke is 1.5dp when the display service asks for
     * thin strokes and 3dp otherwise. The camera moves only when fitCamera is exactly true, so
     * null counts as false.
     */
    private fun drawSpockFences(list: List<SpockFenceInfo>?, fitCamera: Boolean?) {
        if (list == null || list.isEmpty()) return
        for (info in list) {
            val width = if (ServiceLocator.getInstance().displayService().useThinStroke())
                (density * 1.5f + 0.5f).toInt() else (density * 3 + 0.5f).toInt()
            val fillColor = Color.parseColor(if (model.status.zoom <= fenceZoomThreshold) "#33006EFF" else "#0F006EFF")
            val polygon = model.addOverlay(RouteOverlay(info, info.geoJson, Color.parseColor("#006EFF"), width, fillColor))
            spockFencePolygons.add(polygon)
        }
        if (fitCamera == true) {
            zoomToNearestSpockFence(list)
        }
    }

    private fun zoomToNearestSpockFence(list: List<SpockFenceInfo>) {
        if (list.isEmpty()) return
        // Sorts the whole list by distance from the selected location, or from the map center when
        // nothing is selected, and keeps the closest fence's geometry.
        val geoJson = list.sortedBy { it.location.distance(selectedLocation ?: mapCenter) }.first().geoJson
        val (first, second) = boundsAround(geoJson, selectedLocation ?: mapCenter)
        zoomToBounds(first, second)
    }

    /**
     * Draws the same way as drawSpockFences, but adds the overlays to operationZonePolygons.
     */
    private fun drawOperationZones(list: List<SpockFenceInfo>?, fitCamera: Boolean?) {
        if (list == null || list.isEmpty()) return
        for (info in list) {
            val width = if (ServiceLocator.getInstance().displayService().useThinStroke())
                (density * 1.5f + 0.5f).toInt() else (density * 3 + 0.5f).toInt()
            val fillColor = Color.parseColor(if (model.status.zoom <= fenceZoomThreshold) "#33006EFF" else "#0F006EFF")
            val polygon = model.addOverlay(RouteOverlay(info, info.geoJson, Color.parseColor("#006EFF"), width, fillColor))
            operationZonePolygons.add(polygon)
        }
        if (fitCamera == true) {
            zoomToNearestOperationZone(list)
        }
    }

    /**
     * Picks the closest zone and zooms the same way as zoomToNearestSpockFence.
     */
    private fun zoomToNearestOperationZone(list: List<SpockFenceInfo>) {
        if (list.isEmpty()) return
        val geoJson = list.sortedBy { it.location.distance(selectedLocation ?: mapCenter) }.first().geoJson
        val (first, second) = boundsAround(geoJson, selectedLocation ?: mapCenter)
        zoomToBounds(first, second)
    }

    /**
     * Emptying the list means the next showOperationZones makes a new request instead of
     * recoloring.
     */
    fun clearOperationZones() {
        for (polygon in operationZonePolygons) {
            model.remove(polygon)
        }
        operationZonePolygons.clear()
    }

    /**
     * Emptying the list means the next showSpockFences makes a new request instead of recoloring.
     */
    fun clearSpockFences() {
        for (polygon in spockFencePolygons) {
            model.remove(polygon)
        }
        spockFencePolygons.clear()
    }

    fun showSpockFences(fitCamera: Boolean? = false) {
        if (spockFencePolygons.isEmpty()) {
            // Fences are fetched off the calling thread and drawn on the main thread, only when
            // none are drawn yet. If the fetch returns an empty list nothing is drawn, so the next
            // call fetches again.
            lifecycleProvider.beforeDestroy(api.bikeReportApi.b("19")
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    MainThread.postDelayed(Runnable {
                        // The list is checked again on the main thread because two calls made
                        // before the first result arrived both see an empty list. Without this
                        // check the second result would draw the fences twice.
                        if (spockFencePolygons.isEmpty()) drawSpockFences(result.data, fitCamera)
                    }, 0L)
                }, { }))
        } else {
            // fences are drawn already, only the fill follows the zoom level
            for (polygon in spockFencePolygons) {
                // For example, zoom 13.5 and zoom 14 both take the 0x33 fill, while zoom 15 takes
                // 0x0F.
                if (model.status.zoom <= fenceZoomThreshold) {
                    polygon.fillColor = Color.parseColor("#33006EFF")
                    continue
                }
                polygon.fillColor = Color.parseColor("#0F006EFF")
            }
        }
    }

    fun showOperationZones(fitCamera: Boolean? = false) {
        if (operationZonePolygons.isEmpty()) {
            // This fetch works like the one in showSpockFences. If data is null, reading
            // operationZone throws.
            lifecycleProvider.beforeDestroy(api.bikeReportApi.a("1")
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    MainThread.postDelayed(Runnable {
                        // Checked again on the main thread for the same reason as in
                        // showSpockFences.
                        if (operationZonePolygons.isEmpty()) drawOperationZones(result.data.operationZone, fitCamera)
                    }, 0L)
                }, { }))
        } else {
            // Recolors with the same zoom rule as the Spock fences.
            for (polygon in operationZonePolygons) {
                if (model.status.zoom <= fenceZoomThreshold) {
                    polygon.fillColor = Color.parseColor("#33006EFF")
                    continue
                }
                polygon.fillColor = Color.parseColor("#0F006EFF")
            }
        }
    }

    /**
     * This removes from model.getTitledMarkerOverlays() and model.getRouteOverlays() while iterating over them. It relies on
     * those getters returning a snapshot rather than the live collection.
     */
    private fun removeSpockFencesByLayer(layer: String): Boolean {
        // Set when any overlay of the given layer is removed. removeForbiddenSpockFences does not
        // use the result.
        var removed = false
        for (marker in model.getTitledMarkerOverlays()) {
            val data = marker.data
            if (data is SpockFenceInfo && data.businessLayer == layer) {
                model.remove(marker)
                removed = true
            }
        }
        for (polygon in model.getRouteOverlays()) {
            val data = polygon.data
            if (data is SpockFenceInfo && data.businessLayer == layer) {
                model.remove(polygon)
                removed = true
            }
        }
        return removed
    }

    /**
     * Removes the layer "17" fence markers and route overlays.
     */
    fun removeForbiddenSpockFences() {
        removeSpockFencesByLayer("17")
    }

    /**
     * First scans markers, then route overlays, for layer "17" fences. A fence with a different id
     * is removed and that loop stops. If no matching fence is left counted as shown, the area's
     * overlays are added with default builder arguments. The route loop starts fresh, so a same-id
     * polygon found there sets shown to true even after the marker loop removed a stale marker.
     */
    fun showForbiddenSpockArea(forbidSpockArea: SpockFenceInfo) {
        // stays true only while the shown layer-17 fence is this area and nothing stale was removed
        var shown = false
        for (marker in model.getTitledMarkerOverlays()) {
            val info = marker.data as? SpockFenceInfo ?: continue
            if (info.businessLayer != "17") continue
            if (forbidSpockArea.id != info.id) {
                model.remove(marker)
                shown = false
                break
            }
            shown = true
        }
        for (polygon in model.getRouteOverlays()) {
            val info = polygon.data as? SpockFenceInfo ?: continue
            if (info.businessLayer != "17") continue
            if (forbidSpockArea.id != info.id) {
                model.remove(polygon)
                shown = false
                break
            }
            shown = true
        }
        if (!shown) {
            model.addOverlays(getMarkerFactory(forbidSpockArea).createMarkerItems(forbidSpockArea))
        }
    }

    /**
     * Syncs each item type with the list given for it. A null list leaves that type untouched; an
     * empty list marks all of its overlays stale. Items are compared by equality through sets, so
     * the equals of the data classes decides what counts as the same item.
     */
    fun updateNearbyItems(
        clearImmediately: Boolean = true,
        bikes: List<BikeInfo>? = null,
        mpls: List<MplInfo>? = null,
        redPacketAreas: List<RedPacketAreaInfo>? = null,
        fences: List<FenceInfo>? = null,
        spockFences: List<SpockFenceInfo>? = null,
        stoppingFenceControl: BikeStoppingFenceControl? = null,
        grids: List<Grid>? = null,
        redPacketFences: List<Fence>? = null
    ) {
        runPendingCleanup()
        val staleMarkers = mutableListOf<TitledMarkerOverlay>()
        val stalePolygons = mutableListOf<RouteOverlay>()
        val staleCircles = mutableListOf<PointOverlay>()
        val bikeSet = bikes?.toSet()
        val mplSet = mpls?.toSet()
        val redPacketAreaSet = redPacketAreas?.toSet()
        val fenceSet = fences?.toSet()
        val gridSet = grids?.toSet()
        val redPacketFenceSet = redPacketFences?.toSet()
        val spockFenceSet = spockFences?.toSet()

        // Taken before any additions, so an item is added only if no marker with equal data
        // existed when the call started.
        val markerData = model.getTitledMarkerOverlays().map { it.data }.toSet()
        for (marker in model.getTitledMarkerOverlays()) {
            val data = marker.data
            when {
                data is BikeInfo && bikeSet != null -> if (!bikeSet.contains(data)) staleMarkers.add(marker)
                data is MplInfo && mplSet != null -> if (!mplSet.contains(data)) staleMarkers.add(marker)
                data is RedPacketAreaInfo && redPacketAreaSet != null -> if (!redPacketAreaSet.contains(data)) staleMarkers.add(marker)
                data is FenceInfo && fenceSet != null -> if (!fenceSet.contains(data)) staleMarkers.add(marker)
                data is Grid && gridSet != null -> if (!gridSet.contains(data)) staleMarkers.add(marker)
                data is Fence && redPacketFenceSet != null -> if (!redPacketFenceSet.contains(data)) staleMarkers.add(marker)
                // Layer "17" fence markers are never marked stale here; showForbiddenSpockArea and
                // removeForbiddenSpockFences manage them.
                data is SpockFenceInfo && spockFenceSet != null ->
                    if (data.businessLayer != "17" && !spockFenceSet.contains(data)) staleMarkers.add(marker)
            }
        }

        val polygonData = model.getRouteOverlays().map { it.data }.toSet()
        for (polygon in model.getRouteOverlays()) {
            val data = polygon.data
            when {
                data is BikeInfo && bikeSet != null -> if (!bikeSet.contains(data)) stalePolygons.add(polygon)
                data is MplInfo && mplSet != null -> if (!mplSet.contains(data)) stalePolygons.add(polygon)
                data is RedPacketAreaInfo && redPacketAreaSet != null -> if (!redPacketAreaSet.contains(data)) stalePolygons.add(polygon)
                data is FenceInfo && fenceSet != null -> if (!fenceSet.contains(data)) stalePolygons.add(polygon)
                data is Grid && gridSet != null -> if (!gridSet.contains(data)) stalePolygons.add(polygon)
                data is Fence && redPacketFenceSet != null -> if (!redPacketFenceSet.contains(data)) stalePolygons.add(polygon)
                // Polygons of layers "19" and "17" are kept. showSpockFences draws its polygons
                // from a request made with "19".
                data is SpockFenceInfo && spockFenceSet != null ->
                    if (data.businessLayer != "19" && data.businessLayer != "17" && !spockFenceSet.contains(data)) stalePolygons.add(polygon)
            }
        }

        // Circles are only ever removed here. New circles come from the builders' output added
        // below.
        for (circle in model.getPointOverlays()) {
            val data = circle.data
            when {
                data is BikeInfo && bikeSet != null -> if (!bikeSet.contains(data)) staleCircles.add(circle)
                data is MplInfo && mplSet != null -> if (!mplSet.contains(data)) staleCircles.add(circle)
                data is RedPacketAreaInfo && redPacketAreaSet != null -> if (!redPacketAreaSet.contains(data)) staleCircles.add(circle)
                data is FenceInfo && fenceSet != null -> if (!fenceSet.contains(data)) staleCircles.add(circle)
                data is Grid && gridSet != null -> if (!gridSet.contains(data)) staleCircles.add(circle)
                data is Fence && redPacketFenceSet != null -> if (!redPacketFenceSet.contains(data)) staleCircles.add(circle)
                data is SpockFenceInfo && spockFenceSet != null ->
                    if (!spockFenceSet.contains(data) && data.businessLayer != "17") staleCircles.add(circle)
            }
        }

        // Only bikes are added with animateShow set.
        bikes?.filter { !markerData.contains(it) }?.forEach {
            model.addOverlays(bikeMarkerFactory.createMarkerItems(it, animateShow = true))
        }
        mpls?.filter { !markerData.contains(it) }?.forEach {
            model.addOverlays(mplMarkerFactory.createMarkerItems(it))
        }
        redPacketAreas?.filter { !markerData.contains(it) }?.forEach {
            model.addOverlays(getMarkerFactory(it).createMarkerItems(it))
        }
        fences?.filter { !markerData.contains(it) }?.forEach {
            model.addOverlays(getMarkerFactory(it).createMarkerItems(it))
        }
        // Indexes count only the control items that are not yet on the map. With isOpenNoParking,
        // the first new one gets the fence info window text and the "nearest_fence_marker" tag.
        // Before that, both old nearest markers are rebuilt without titles. For example, if the
        // control's first item is already shown, its second item takes the tag.
        stoppingFenceControl?.let { control ->
            control.data.filter { !markerData.contains(it) }.forEachIndexed { index, info ->
                if (index == 0 && control.isOpenNoParking) {
                    findMarkerByTag("nearest_bike_marker")?.let { refreshMarkerItem(it, null) }
                    findMarkerByTag("nearest_fence_marker")?.let { refreshMarkerItem(it, null) }
                    model.addOverlays(getMarkerFactory(info).createMarkerItems(info,
                        titleConfig = TitleConfig(appContext.getString(R.string.zallerex_fence_infowindow_desc))))
                    model.findFirstTitledMarker(info)?.title = "nearest_fence_marker"
                    model.findFirstTitledMarker(info)?.refresh()
                } else {
                    model.addOverlays(getMarkerFactory(info).createMarkerItems(info))
                }
            }
        }
        // Spock fences are checked against the polygon snapshot, not the marker snapshot, so a
        // fence with only a marker on the map is not added again.
        spockFences?.filter { !polygonData.contains(it) }?.forEach {
            model.addOverlays(getMarkerFactory(it).createMarkerItems(it))
        }
        redPacketFences?.filter { !markerData.contains(it) }?.forEach {
            model.addOverlays(getMarkerFactory(it).createMarkerItems(it))
        }
        grids?.filter { !markerData.contains(it) }?.forEach {
            model.addOverlays(getMarkerFactory(it).createMarkerItems(it))
        }

        // Stale overlays are removed only after the new ones are added, so old and new can show
        // together until this runs.
        pendingCleanup = Runnable {
            staleMarkers.forEach { model.remove(it) }
            staleCircles.forEach { model.remove(it) }
            stalePolygons.forEach { model.remove(it) }
            setPendingCleanup(null)
        }
        if (clearImmediately) {
            pendingCleanup!!.run()
        } else {
            // The 500 ms delay keeps stale overlays visible briefly. A later diff or route call
            // runs this early through runPendingCleanup.
            MainThread.postDelayed(pendingCleanup!!, 500L)
        }
    }

    /**
     * Fits the two corners with padding 20 on each axis.
     */
    fun animateToArea(topLeft: Location, bottomRight: Location, center: Location) {
        model.animateToBounds(topLeft, bottomRight, 20, 20)
    }

    /**
     * Unlike updateNearbyItems, this syncs only Spock fences. It keeps layer "19" polygons and
     * markers, but does not exempt layer "17".
     */
    fun refreshSpockFences(clearImmediately: Boolean, spockFences: List<SpockFenceInfo>?, fitCamera: Boolean) {
        runPendingCleanup()
        val stalePolygons = mutableListOf<RouteOverlay>()
        val spockFenceSet = spockFences?.toSet()
        for (polygon in model.getRouteOverlays()) {
            val data = polygon.data
            if (data is SpockFenceInfo && spockFenceSet != null) {
                if (data.businessLayer != "19" && !spockFenceSet.contains(data)) {
                    stalePolygons.add(polygon)
                }
            }
        }
        val staleMarkers = mutableListOf<TitledMarkerOverlay>()
        val markerData = model.getTitledMarkerOverlays().map { it.data }.toSet()
        for (marker in model.getTitledMarkerOverlays()) {
            val data = marker.data
            if (data is SpockFenceInfo && spockFenceSet != null) {
                if (data.businessLayer != "19" && !spockFenceSet.contains(data)) {
                    staleMarkers.add(marker)
                }
            }
        }
        // New fences are detected against the marker snapshot taken just above.
        spockFences?.filter { !markerData.contains(it) }?.forEach {
            model.addOverlays(getMarkerFactory(it).createMarkerItems(it))
        }
        pendingCleanup = Runnable {
            stalePolygons.forEach { model.remove(it) }
            staleMarkers.forEach { model.remove(it) }
            setPendingCleanup(null)
        }
        if (clearImmediately) {
            pendingCleanup!!.run()
        } else {
            MainThread.postDelayed(pendingCleanup!!, 500L)
        }
    }

    /**
     * The riding variant keeps layer "60" polygons. Markers are marked stale by list membership
     * alone, whatever their layer.
     */
    fun refreshRidingSpockFences(clearImmediately: Boolean = true, spockFences: List<SpockFenceInfo>? = null, fitCamera: Boolean = false) {
        runPendingCleanup()
        val spockFenceSet = spockFences?.toSet()
        val stalePolygons = mutableListOf<RouteOverlay>()
        for (polygon in model.getRouteOverlays()) {
            val data = polygon.data
            if (data is SpockFenceInfo && spockFenceSet != null && !spockFenceSet.contains(data)
                && data.businessLayer != "60") {
                stalePolygons.add(polygon)
            }
        }
        val staleMarkers = mutableListOf<TitledMarkerOverlay>()
        for (marker in model.getTitledMarkerOverlays()) {
            val data = marker.data
            if (data is SpockFenceInfo && spockFenceSet != null && !spockFenceSet.contains(data)) {
                staleMarkers.add(marker)
            }
        }
        // The snapshot is taken after the stale scan and before any additions.
        val markerData = model.getTitledMarkerOverlays().map { it.data }.toSet()
        spockFences?.filter { !markerData.contains(it) }?.forEach {
            model.addOverlays(getMarkerFactory(it).createMarkerItems(it))
        }
        pendingCleanup = Runnable {
            stalePolygons.forEach { model.remove(it) }
            staleMarkers.forEach { model.remove(it) }
            setPendingCleanup(null)
        }
        if (clearImmediately) {
            pendingCleanup?.run()
        } else {
            pendingCleanup?.let { MainThread.postDelayed(it, 500L) }
        }
    }

    /**
     * Single.just emits on subscribe, so this runs synchronously on the calling thread. It is
     * skipped while a fence holds the nearest tag. Otherwise the bike's marker gets the
     * "nearest_bike_marker" tag in its title and a bitmap rebuilt with default arguments.
     */
    fun highlightNearestBike(nearest: BikeInfo, highlight: Boolean) {
        Single.just(Pair(nearest, highlight))
            .filter { findMarkerByTag("nearest_fence_marker") == null }
            .subscribe { pair ->
                model.findFirstTitledMarker(pair.first)?.let {
                    it.title = "nearest_bike_marker"
                    it.bitmapData = (bikeMarkerFactory.buildMarker(nearest))
                }
            }
    }

    /**
     * A title is shown only when both backgroundRes and titleRes are given; otherwise the selected
     * marker has no title.
     */
    fun showAreaSelection(area: NearbyItem, selected: Boolean, backgroundRes: Int? = null, titleRes: Int? = null) {
        if (selected) {
            val factory = getMarkerFactory(area)
            val titleConfig = if (backgroundRes != null && titleRes != null) {
                TitleConfig(appContext.getString(titleRes), null, backgroundRes)
            } else {
                null
            }
            showItem(factory, area, true, titleConfig)
        } else {
            showItem(getMarkerFactory(area), area, false, null)
        }
    }

    /**
     * Collects the overlays first and removes them afterwards. Every bike and Spock fence marker
     * goes, and every Spock fence polygon except layer "19".
     */
    fun clearNearbyMarkers() {
        val markers = mutableListOf<TitledMarkerOverlay>()
        for (marker in model.getTitledMarkerOverlays()) {
            if (marker.data is BikeInfo) {
                markers.add(marker)
                continue
            }
            if (marker.data is SpockFenceInfo) {
                markers.add(marker)
            }
        }
        markers.forEach { model.remove(it) }
        val polygons = mutableListOf<RouteOverlay>()
        for (polygon in model.getRouteOverlays()) {
            val data = polygon.data
            if (data is SpockFenceInfo && data.businessLayer != "19") {
                polygons.add(polygon)
            }
        }
        polygons.forEach { model.remove(it) }
    }

    /**
     * Same as clearNearbyMarkers, except that layer "60" polygons are kept instead of "19".
     */
    fun clearRidingMarkers() {
        val markers = mutableListOf<TitledMarkerOverlay>()
        for (marker in model.getTitledMarkerOverlays()) {
            if (marker.data is BikeInfo) {
                markers.add(marker)
                continue
            }
            if (marker.data is SpockFenceInfo) {
                markers.add(marker)
            }
        }
        markers.forEach { model.remove(it) }
        val polygons = mutableListOf<RouteOverlay>()
        for (polygon in model.getRouteOverlays()) {
            val data = polygon.data
            if (data is SpockFenceInfo && data.businessLayer != "60") {
                polygons.add(polygon)
            }
        }
        polygons.forEach { model.remove(it) }
    }

    /**
     * This class writes the tags "nearest_bike_marker" and "nearest_fence_marker" into marker
     * titles. The lookup itself is delegated to model.findOverlayByTag.
     */
    fun findMarkerByTag(tag: String): TitledMarkerOverlay? {
        return model.findOverlayByTag(tag)
    }

    /**
     * Rebuilds the bitmap with the given title config, then clears the title, which also drops any
     * nearest tag. Data that is not a NearbyItem keeps its bitmap but still loses its title.
     */
    private fun refreshMarkerItem(marker: TitledMarkerOverlay, title: TitleConfig?) {
        val data = marker.data
        if(data is BikeInfo) {
            val markerContent = bikeMarkerFactory.buildMarker(data, titleConfig = title)
            marker.bitmapData = markerContent
        } else if(data is NearbyItem) {
            marker.bitmapData = getMarkerFactory(data).buildMarker(data, titleConfig = title)
        }
        marker.title = null
    }

    /**
     * The search starts from NearbyFenceDistance.getHalfLimit(), so fences at or beyond that
     * distance are ignored and the result may be null. Only fence markers are considered, and the
     * strict comparison means that on a tie the first marker found wins.
     */
    fun findNearestSpockFence(location: Location): SpockFenceInfo? {
        var fenceInfo: SpockFenceInfo? = null
        var minDistance = NearbyFenceDistance.getHalfLimit()
        for (marker in model.getTitledMarkerOverlays()) {
            val data = marker.data
            if (data is SpockFenceInfo) {
                val dist = data.location.distance(location)
                if (dist < minDistance) {
                    fenceInfo = data
                    minDistance = dist
                }
            }
        }
        return fenceInfo
    }

    /**
     * Unlike showRouteToDestination, this has no early return for an existing disposable; it
     * overwrites data.disposable. The camera task is stored but not run here. The title is always
     * the cycling "time · distance" with the cycling icon.
     */
    fun showCyclingRoute(show: Boolean, data: MapHolder, dest: NearbyItem, pinPosition: Location = selectedLocation ?: mapCenter, showDistance: Boolean = false, fitCameraPin: Boolean = false, removeDestMarker: Boolean = true) {
        runPendingCleanup()

        val factory = getMarkerFactory(dest)

        if (show) {

            val destLocation = dest.location
            data.disposable = midGeoSearcher.planPolyline(true, pinPosition, destLocation)
                .onErrorReturn { PolylineOverlay(dest, emptyList(), 0, 0, "", 0, 0) }
                .blockByProgressDialog()
                .subscribe { it ->
                    val locationPoints = if (pathLength(it.route) < 10) emptyList() else it.route
                    val (bottomLeft, topRight) = boundingBox(listOf(locationPoints, listOf(destLocation, pinPosition)).flatten())

                    val infoWindowHeight = factory.markerHeight

                    data.cleanupTask = Runnable {
                        adjustCameraForPin(bottomLeft, topRight, destLocation, infoWindowHeight, pinPosition, markerLayer.pinHeight)
                    }
                    if(locationPoints.isNotEmpty()) {
                        data.layer = model.addOverlay(it)
                    }

                    // metric
                    val title = formatDurationDistance(getRouteMetric(it, false), it.distance)

                    val titleConfig = TitleConfig(title
                            , R.drawable.home_marker_title_cycling_icon, R.drawable.home_marker_title_bg)

                    showItem(factory, dest, true, titleConfig)
                }
        } else {
            data.layer?.let {
                model.remove(it)
            }

            data.bubbleLayer?.let { model.remove(it) }

            // Passing false leaves the destination marker in its selected state after the route is
            // hidden.
            if (removeDestMarker) {
                showItem(factory, dest, false, null)
            }
        }
    }

    /**
     * Uses integer division. Example: 601 s of walking stays 601, and cycling gives 300.
     */
    private fun getRouteMetric(routeOverlay: PolylineOverlay, walking: Boolean): Int {
        val scale = if (walking) 1 else 2
        return routeOverlay.duration / scale
    }

    /**
     * fitCameraCity animates to the new center and radius; otherwise the status is set without
     * animation.
     */
    fun showRadiusCircle(center: Location, positionRadius: Float, fitCameraCity: Boolean) {
        val status = MidMapStatus(center, positionRadius)
        if (fitCameraCity) {
            model.animateToMapStatus(status)
        } else {
            model.updateStatus(status)
        }
    }

    /**
     * 定位
     */
    fun updateTrackLocation(trackLocation: Location) {
        // The first call creates the marker with the default bitmap and subscribes to heading
        // updates while started. The rotation is the negated degree, for example 90 gives -90.
        if (trackMarker == null) {
            trackMarker = model.addOverlay(TitledMarkerOverlay(this, trackLocation, trackLocationMarkerBitmap))
            sensorProvider.observeWhileStarted(lifecycleProvider) { degree: Int ->
                trackMarker?.rotation = -degree.toFloat()
            }
        }
        trackMarker?.setVisible(true)
        // Without follow-my-location, the marker is shown but stays where it was.
        if (model.markers.isFollowMyLocation()) {
            trackMarker?.location = trackLocation
        }
    }

    /**
     * When tracking, this copies the model's own location marker bitmap onto trackMarker, hides
     * the model marker and shows trackMarker. Otherwise it does the reverse. If the model marker
     * has no bitmap, no track marker is created.
     */
    fun updateTrackMarkerState(needTrackMap: Boolean, trackLocation: Location) {
        if (needTrackMap) {
            model.markers.getMarker()?.bitmapData?.let {
                if (trackMarker == null) {
                    trackMarker = model.addOverlay(TitledMarkerOverlay(this, trackLocation, it))
                    sensorProvider.observeWhileStarted(lifecycleProvider) { degree: Int ->
                        trackMarker?.rotation = -degree.toFloat()
                    }
                }
                else if(it != trackMarker?.bitmapData){
                    trackMarker?.bitmapData = it
                }
            }
            model.markers.getMarker()?.setVisible(false)
            trackMarker?.setVisible(true)
            if(model.markers.isFollowMyLocation()) {
                trackMarker?.location = trackLocation
            }

        } else {
            trackMarker?.setVisible(false)
            model.markers.getMarker()?.setVisible(true)
        }
    }

    fun setTrackMarkerActive(status: Boolean, location: Location? = null) {
        // An active state turns follow-my-location off. If a location is also given, both the
        // model's marker and trackMarker are placed there.
        model.markers.setFollowMyLocation(!status)

        if (status && location != null) {
            model.markers.getMarker()?.location = location
            trackMarker?.location = location
        }
    }

    fun setSpockRidingLogic(logic: HomeSpockRidingMapLogic?) {
        spockRidingLogic = logic
    }
}
