/*
 * Keeps the nearby-items map in step with the data it is given. It draws bike, mpl, red packet,
 * fence, parking and target markers, operation bound polygons and walking or cycling routes. Each
 * item kind maps to one shared marker builder, and that builder's overlays are added to the shared
 * model or restyled there. refreshMarkers compares the overlays on the map with the new lists and
 * adds the missing items. It stores the removal of stale overlays in pendingAction, which showItem
 * and showRedPacketAreas run before drawing. Selecting an item plans a route, frames it with
 * zoomToCityRegion and retitles the destination through showAreaMarker.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import android.app.Activity
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.view.View
import com.zallerex.android.app.div
import com.zallerex.android.dpToPx
import com.zallerex.android.os.postOnMainThreadDelayed
import com.zallerex.android.resources
import com.zallerex.android.setVisibleOrGone
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.location.boundingBox
import com.zallerex.infrastructure.location.boundsAround
import com.zallerex.infrastructure.location.pathLength
import com.zallerex.infrastructure.location.projectBounds
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.infrastructure.map.mid.PointOverlay
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay
import com.zallerex.infrastructure.map.mid.PolylineOverlay
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.BikeParkingInfo
import com.zallerex.mobikeapp.data.BikeStoppingFenceControl
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.Fence
import com.zallerex.mobikeapp.data.FenceInfo
import com.zallerex.mobikeapp.data.Grid
import com.zallerex.mobikeapp.data.LimitedFenceInfo
import com.zallerex.mobikeapp.data.LimitedParkInfo
import com.zallerex.mobikeapp.data.LocationBubble
import com.zallerex.mobikeapp.data.MplInfo
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.OperationBoundConfig
import com.zallerex.mobikeapp.data.ParkingFenceInfo
import com.zallerex.mobikeapp.data.ParkingPlace
import com.zallerex.mobikeapp.data.RedPacketAreaInfo
import com.zallerex.mobikeapp.data.SpockFenceInfo
import com.zallerex.mobikeapp.data.TargetParkingFenceInfo
import com.zallerex.mobikeapp.data.TargetParkingPointInfo
import com.zallerex.mobikeapp.databinding.NearbyMapBinding
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.temp.NearbyFenceDistance
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.mobikeapp.ui.bikecommon.ParkingAreaMarkerProvider
import com.zallerex.mobikeapp.ui.bikecommon.PinType
import com.zallerex.mobikeapp.ui.mapcommon.MidMapPinLoadingController
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder
import io.reactivex.Single
import zallerex.android.common.services.ServiceLocator
import kotlin.math.ceil
import kotlin.math.max

/**
 * Map presenter for bikes, fences, parking areas, red packet areas and routes.
 */
class NearbyBikeMidPresenter constructor(
    activity: ModalHost,
    private val impl: ImplementationType,
    private val ui: NearbyMapBinding,
    private val midGeoSearcher: MidMapper,
    private val viewport: RangeProvider,
    private val onMarkerClick: MarkerClickCallback,
    private val onStatusChange: MapListener,
    private val onMapClick: Toggleable,
    noNightMode: MplMarkerFactory? = null,
    redPacketSpecialFactoryInput: RedPacketAreaMarkerFactory? = null,
    redPacketNormalFactoryInput: RedPacketAreaMarkerFactory? = null,
    private val bikeType: BikeType = BikeType.LITE
) :
    BikeMidPresenter(activity, impl, ui.pinLoading, PinType.BIKE, midGeoSearcher, viewport, onMarkerClick,
        onStatusChange, onMapClick, ui.noNearby) {

    /**
     * This is read once on first use. Later config changes do not update the zoom limits.
     */
    private val showNoParkingIconMapLevelMax: Double? by lazy {
        // A missing config or lotharJson leaves this null, and updateZoomMarkers then falls back
        // to 14.
        currentConfig()?.lotharJson?.showNoParkingIconMapLevelMax
    }
    private val showNoParkingIconMapLevelMin: Double? by lazy {
        // Read once in the same way as the maximum. A null makes updateZoomMarkers fall back to
        // 11.
        currentConfig()?.lotharJson?.showNoParkingIconMapLevelMin
    }

    // zoom level at or below which the operation bounds are filled
    private val boundsZoomLevel = 14f
    /**
     * Holds the zoom seen by the last updateBoundWidths pass, so the hint toast can detect a move
     * from above 14 to 14 or below. If defaultZoom is already 14 or below, the first call cannot
     * show the toast.
     */
    private var currentZoom = defaultZoom
    /**
     * Besides drawing bike markers and the nearest-bike bitmap, this factory supplies markerWidth
     * to zoomToBounds and markerHeight to fitRedPacketAreasToDest.
     */
    private val bikeMarkerFactory = BikeMarkerFactory(imageLoaderProvider)
    /**
     * A factory passed by the caller replaces the default. Only a null argument builds a new one
     * here.
     */
    private val mplMarkerFactory = noNightMode ?: MplMarkerFactory(imageLoaderProvider)
    /**
     * The supplied factory is cast unchecked to a builder of RedPacketAreaInfo. It serves type 0
     * areas in markerFactoryFor and every area drawn by showRedPacketAreas.
     */
    @Suppress("UNCHECKED_CAST")
    private val redPacketNormalFactory: NearbyMarkerBuilder<RedPacketAreaInfo> =
        (redPacketNormalFactoryInput as NearbyMarkerBuilder<RedPacketAreaInfo>?) ?: RedPacketAreaMarker(imageLoaderProvider)
    /**
     * Used by markerFactoryFor for every red packet area whose type is not 0.
     */
    private val redPacketSpecialFactory = redPacketSpecialFactoryInput ?: RedPacketAreaMarkerFactory(imageLoaderProvider)
    private val fenceMarkerFactory = GeoFenceMarkerFactory(imageLoaderProvider)
    private val spockFenceMarkerFactory = SpockFenceMarkerFactory(imageLoaderProvider)
    private val parkingFenceMarkerFactory = ParkingFenceLayer(imageLoaderProvider)
    /**
     * Created on first use, which comes either from markerFactoryFor for Fence items or from an
     * outside read of this public property.
     */
    val fenceRedPacketMarkerFactory: FenceMarkerFactory by lazy {
        FenceMarkerFactory(imageLoaderProvider)
    }
    val gridRedPacketMarkerFactory: RedPacketMarkerFactory by lazy {
        RedPacketMarkerFactory(imageLoaderProvider)
    }
    private val limitedFenceMarkerFactory = LimitedFenceMarkerFactory(imageLoaderProvider)
    private val limitedParkMarkerFactory = LimitedParkMarkerFactory(imageLoaderProvider)
    private val bikeParkingMarkerFactory = ParkingAreaMarkerProvider(imageLoaderProvider)
    /**
     * Used only by showMessageBubble, to build the bitmap of the location message bubble.
     */
    private val stoppingFenceMarkerFactory = LocationBubbleMarkerFactory(imageLoaderProvider)

    // target type marker factory
    private val targetParkingFenceMarkerFactory = TargetParkingFenceMarkerFactory(imageLoaderProvider)
    private val targetParkingPointMarkerFactory = TargetParkingPointMarkerFactory(imageLoaderProvider)

    /**
     * Holds the operation bound overlays in the same order as the config bounds that created them.
     * updateBoundWidths pairs them by that index, and clearOperationBounds empties the list.
     */
    private val boundPolygons = mutableListOf<RouteOverlay>()
    /**
     * Created once at construction, so every caller of visibleDataChanges receives the same stream
     * object.
     */
    private val visibleDataStream = markerLayer.visibleState.observeChanges()
    private val routePolygons = mutableListOf<RouteOverlay>()

    override fun release() {
        super.release()
        // Spock bike maps never draw operation bounds.
        if (bikeType != BikeType.SPOCK) {
            // The subscription is released before destroy. Bounds are added only when the
            // refreshed config has geofencing on.
            lifecycleProvider.beforeDestroy(loadConfigOnce().subscribe { config ->
                if (config.operationGeoFencingOn) {
                    addOperationBounds()
                }
            })
        }
    }

    /**
     * Returns null until the map view and its view exist.
     */
    fun getPinView(): View? = model.mapView?.view

    /**
     * Each call adds one new overlay per config bound without removing the old ones. Two calls
     * therefore double boundPolygons, the counts stop matching, and updateBoundWidths then does
     * nothing. Call clearOperationBounds before redrawing.
     */
    fun addOperationBounds() {
        // Operation bounds are drawn unfilled here. The fill is applied later by
        // updateBoundWidths, depending on zoom.
        fun addBoundLayer(config: OperationBoundConfig, fillColor: Int = 0) {
            // The fill defaults to 0, the same value updateBoundWidths uses for an outline-only
            // bound.
            val layer = model.addOverlay(
                RouteOverlay(config, config.points, config.boundColor, 6, fillColor))
            boundPolygons.add(layer)
        }

        // Without a loaded config there are no bounds, and nothing is drawn or added to the list.
        val bounds = currentConfig()?.bounds ?: emptyList()
        bounds.forEach {
            addBoundLayer(it)
        }
    }

    /**
     * Draws each bound filled with its configured color straight away, whatever the zoom. The next
     * updateBoundWidths call can still reset the fill to 0. Like addOperationBounds, it appends to
     * boundPolygons without clearing it first.
     */
    fun addFilledOperationBounds() {
        fun addFilledBoundLayer(config: OperationBoundConfig) {
            val layer = model.addOverlay(
                RouteOverlay(config, config.points, config.boundColor, 6, config.fillColor)
            )
            boundPolygons.add(layer)
        }

        val bounds = currentConfig()?.bounds ?: emptyList()
        bounds.forEach {
            addFilledBoundLayer(it)
        }
    }

    /**
     * Each call recomputes every bound's fill from the current zoom and boundsValid. Example:
     * going from zoom 15 to 13 with boundsValid true sets each configured fill and shows the hint
     * once. At 13 with boundsValid false the fills are cleared, but the toast still depends only
     * on the zoom. With no bounds the loop never runs, so currentZoom keeps the value from the
     * last call that had bounds.
     */
    fun updateBoundWidths(boundsValid: Boolean) {
        val boundsConfig = currentConfig()?.bounds ?: emptyList()
        // Polygons are paired with config entries by index. If the counts differ, for example
        // because the bounds were added before a config refresh, nothing is updated rather than
        // pairing the wrong colors.
        if (boundPolygons.size != boundsConfig.size) return
        for ((index, polygon) in boundPolygons.withIndex()) {
            // The third component of the bound config is taken as its fill color.
            val (_, _, fillColor) = boundsConfig[index]

            // Fill is shown only at or below boundsZoomLevel and only while boundsValid. Otherwise
            // the fill is set to 0 and only the outline stays.
            if (model.status.zoom <= boundsZoomLevel && boundsValid) {
                polygon.fillColor = fillColor
            } else {
                polygon.fillColor = 0
            }
            // The hint toast fires once per zoom-in crossing. That is when the previous zoom was
            // above 14 and the current one is at or below it. currentZoom is updated inside the
            // loop, so only the first polygon can see the crossing.
            if (currentZoom > boundsZoomLevel && model.status.zoom <= boundsZoomLevel) {
                showToast(R.string.zallerex_hint_geofencing, true)
            }
            currentZoom = model.status.zoom
        }
    }

    fun visibleDataChanges() = visibleDataStream

    /**
     * Looks up an overlay by its tag string. highlightNearest uses it to check for a nearest-fence
     * marker.
     */
    fun findMarkerByTag(tag: String): TitledMarkerOverlay? {
        return model.findOverlayByTag(tag)
    }

    /**
     * Maps an item's class to its shared factory instance, so every item of a kind uses the same
     * builder. A red packet area of type 0 goes to the normal factory, and any other type goes to
     * the special one. Any NearbyItem of a kind not listed here throws IllegalArgumentException.
     * That includes stopping fence data that refreshMarkers routes here.
     */
    @Suppress("UNCHECKED_CAST")
    private fun markerFactoryFor(item: NearbyItem): NearbyMarkerBuilder<NearbyItem> = when (item) {
        is BikeInfo -> bikeMarkerFactory
        is MplInfo -> mplMarkerFactory
        is RedPacketAreaInfo -> if (item.type == 0) redPacketNormalFactory else redPacketSpecialFactory
        is FenceInfo -> fenceMarkerFactory
        is SpockFenceInfo -> spockFenceMarkerFactory
        is Fence -> fenceRedPacketMarkerFactory
        is Grid -> gridRedPacketMarkerFactory
        is LimitedFenceInfo -> limitedFenceMarkerFactory
        is LimitedParkInfo -> limitedParkMarkerFactory
        is BikeParkingInfo -> bikeParkingMarkerFactory
        is ParkingFenceInfo -> parkingFenceMarkerFactory
        is TargetParkingFenceInfo -> targetParkingFenceMarkerFactory
        is TargetParkingPointInfo -> targetParkingPointMarkerFactory

        else -> throw IllegalArgumentException("Not supported")
    } as NearbyMarkerBuilder<NearbyItem>

    /**
     * show=true draws a route from pinPosition to dest and titles dest's marker. show=false
     * releases the pin focus, removes the route layer and overlay, and restores dest's plain
     * marker.
     */
    fun showItem(show: Boolean, data: MapHolder, dest: NearbyItem, pinPosition: Location = selectedLocation ?: mapCenter, showDistance:Boolean =false, isWalking:Boolean=true,isAward:Boolean=false) {
        // Stale overlays from a previous refreshMarkers are removed before the selection is drawn.
        runPendingAction()

        // The factory is chosen before branching, so an unsupported dest throws on hide as well as
        // on show.
        val factory = markerFactoryFor(dest)
        if (show) {
            // If a route request is already recorded for this holder, no new search is made. Only
            // the stored zoom is replayed.
            if (data.getDisposable() != null) {
                // The stored task replays the zoom of the route computed earlier, even if
                // pinPosition has changed since. While the first search is still running the task
                // is unset, so a repeated show does nothing at all.
                data.getCleanupTask()?.run()
                return
            }

            val destLocation = dest.location
            // The route search runs behind a progress dialog, and its subscription is stored on
            // the holder so that a repeated show can detect it. On error the holder's subscription
            // is cleared, so the next show searches again.
            data.setDisposable(midGeoSearcher.planPolyline(true, pinPosition, destLocation).blockByProgressDialog().subscribe({ route ->
                val bubblePath = if (pathLength(route.route) < 10) {
                    emptyList()
                } else {
                    route.route
                }
                // The box covers the route points plus both endpoints, so a skipped short route
                // still frames the pin and the destination.
                val points = listOf(bubblePath, listOf(destLocation, pinPosition)).flatten()
                // boundingBox yields the top-left and bottom-right corners that zoomToCityRegion
                // frames.
                val (leftTop, rightBottom) = boundingBox(points)

                // Read from the factory chosen for dest, so the top reserve uses that marker's
                // height, not the bike marker's height.
                val markerHeight = factory.markerHeight

                // The zoom is kept as a cleanup task so that it can be replayed later by a
                // repeated showItem call.
                data.setCleanupTask(Runnable {
                    // dest's location is passed as the stop point, and the marker layer's pin
                    // height as the reserve for the pin.
                    zoomToCityRegion(leftTop, rightBottom, destLocation, markerHeight, pinPosition, markerLayer.pinHeight)
                })

                // Red packet bikes do not zoom automatically. Their zoom waits for the stored task
                // to be run.
                if (!(dest is BikeInfo && dest.type == BikeType.RED_PACKET)) {
                    // The !! holds because the task was set a few lines above, in this same
                    // callback.
                    data.getCleanupTask()!!.run()
                }
                if (bubblePath.isNotEmpty()) {
                    // The route overlay itself is drawn and kept as the holder's bubble layer, so
                    // a later hide can remove it.
                    val bubbleRoute = model.addOverlay(route)
                    data.setBubbleLayer(bubbleRoute)
                }

                // Example: a duration of 600 gives 600 when walking and 300 when cycling, which
                // buildMarkerTitle turns into 10 and 5.
                val metric = routeMetric(route, isWalking)
                val riding = if (isWalking) R.drawable.home_marker_title_walking_icon else R.drawable.home_marker_title_cycling_icon
                val distance = route.distance

                val config = currentConfig()
                // When the config turns map directions off, the title is empty. A missing config
                // does not turn titles off.
                val title = if (config != null && !config.mapDirectionSwitch) {
                    NearbyMarkerBuilder.TitleConfig(null)
                } else if (showDistance) {
                    NearbyMarkerBuilder.TitleConfig("$distance 米" / "$distance m")
                } else {
                    // Award titles use a fixed hint text with no travel icon and a blue
                    // background. Otherwise the title shows minutes and distance.
                    val titleString =if (isAward)  resources.getString(R.string.zallerex_parking_award_enter_into) else buildMarkerTitle(metric, distance)
                    val icon =if (isAward) null else riding
                    val background = if (isAward) R.drawable.home_marker_title_blue_bg else R.drawable.home_marker_title_bg
                    NearbyMarkerBuilder.TitleConfig(titleString,icon,background)
                }

                // This runs only after a route arrives, so a failed search leaves dest in its
                // unselected look.
                showAreaMarker(factory, dest, true, title)
            }, {
                data.setDisposable(null)
            }))
            // The pin focus event is dispatched only once the marker layer has published visible
            // data.
            if (markerLayer.visibleState.hasData()) {
                markerLayer.locationState.setData(
                    MidMapPinLoadingController.RootedData(pinPosition)
                )
            }

        } else {
            // Hiding neither disposes nor clears the holder's stored subscription and zoom task. A
            // later show on the same holder therefore replays the old zoom instead of searching
            // again.
            if (markerLayer.visibleState.hasData()) {
                markerLayer.freeState.setData(
                    MidMapPinLoadingController.FreeData(pinPosition, false)
                )
            }

            // Removes whatever layer and route overlay the holder refers to. The holder keeps its
            // references.
            data.getLayer()?.let { model.remove(it) }
            data.getBubbleLayer()?.let { model.remove(it) }
            // Rebuilds dest in the builder's default unselected look, with no title.
            showAreaMarker(factory, dest)
        }
    }

    /**
     * markers[0] must be the main marker. The last circle and the last route overlay in the list,
     * if any, replace the styling of existing layers. If they are absent, the existing layer is
     * removed.
     */
    private fun showAreaMarker(factory: NearbyMarkerBuilder<in NearbyItem>, dest: NearbyItem, show: Boolean = false, title: NearbyMarkerBuilder.TitleConfig? = null){
        // If dest has no marker yet, an empty result would fail at markers[0].
        val markers = factory.createMarkerItems(
                dest, show, titleConfig = title)

        // handle the destination layers first
        val destMarker = model.findFirstTitledMarker(dest)
        if (destMarker == null) {
            // The first built item is added only when dest has no marker yet. Otherwise the
            // existing marker is updated in place, so its tag and identity are kept.
            model.addOverlay(markers[0])
        } else {
            // The bitmap is rebuilt by buildMarker instead of being taken from markers[0], because
            // only the bitmap is swapped onto the existing overlay.
            destMarker.bitmapData = factory.buildMarker(dest, show, titleConfig = title)
        }

        val destLayer = model.findFirstPoint(dest)
        // If several circles are built, only the last one is used to add or restyle. The others
        // are dropped.
        val bubbleOptions = markers.take(markers.size).lastOrNull { it is PointOverlay } as PointOverlay?
        if (destLayer == null) {
            if (bubbleOptions != null) {
                model.addOverlay(bubbleOptions)
            }
        } else {
            if (bubbleOptions == null) {
                model.remove(destLayer)
            } else {
                // Only fill, stroke color and stroke width are copied. All other properties of the
                // existing circle stay as they are.
                destLayer.fillColor = bubbleOptions.fillColor
                destLayer.strokeColor = bubbleOptions.strokeColor
                destLayer.strokeWidth = bubbleOptions.strokeWidth
            }
        }

        // handle route line.
        val destRouteLayer = model.findFirstRoute(dest)
        val destRouteOptions = markers.take(markers.size).lastOrNull { it is RouteOverlay } as RouteOverlay?
        if (destRouteLayer == null) {
            if (destRouteOptions != null) {
                model.addOverlay(destRouteOptions)
            }
        } else {
            if (destRouteOptions == null) {
                model.remove(destRouteLayer)
            } else {
                // Styling only: the existing route keeps the points it was created with.
                destRouteLayer.fillColor = destRouteOptions.fillColor
                destRouteLayer.strokeColor = destRouteOptions.strokeColor
                destRouteLayer.strokeWidth = destRouteOptions.strokeWidth
            }
        }
    }

    /**
     * Frames the box so it fits between the top and bottom of the viewport range, with extra top
     * room when the stop or the pin lies in the upper quarter. Example: a stop at 39.99 with the
     * quarter line at 39.975 reserves markerHeight. A stop at 39.95 with the pin at 39.98 reserves
     * top instead.
     */
    private fun zoomToCityRegion(leftTop: Location, rightBottom: Location, stopping: Location, markerHeight: Int,
                                 pin: Location, top: Int) {
        // Only startY and endY of the range are used. They become the top and bottom of the
        // padding rectangle.
        val padding = viewport.viewportRange
        val extraPadding = dpToPx(24)

        // This is the latitude a quarter of the way down from the top of the box. For example,
        // with a top of 40.0 and a bottom of 39.9 it is 39.975. A point above it sits in the top
        // quarter and needs extra top room.
        val fineTuneLatitude = leftTop.latitude * 0.75 + rightBottom.latitude * 0.25
        // The stop takes precedence: marker height is reserved for it first. Otherwise the top
        // padding is reserved for the pin, and otherwise nothing is reserved.
        val extraTop = if (stopping.latitude > fineTuneLatitude) {
            markerHeight
        } else if (pin.latitude > fineTuneLatitude) {
            top
        } else {
            0
        }

        // Before the map view exists, its size reads as 0 by 0.
        val mapSize = Point((model.mapView?.view?.width ?: 0), (model.mapView?.view?.height ?: 0))
        // Horizontal insets are 24 dp on each side. Vertically, the viewport padding is shrunk by
        // 4 dp at the bottom and grown by 4 dp plus extraTop at the top.
        val paddingBounds = Rect(extraPadding,
            padding.startY + dpToPx(4) + extraTop, (model.mapView?.view?.width ?: 0) - extraPadding,
            padding.endY - dpToPx(4))

        val (fittedTopLeft, fittedBottomRight) = projectBounds(mapSize, paddingBounds, leftTop,
            rightBottom)
        // The padding is already built into the projected bounds, so the fit itself uses zero
        // padding.
        model.animateToBounds(fittedTopLeft, fittedBottomRight, 0, 0)
    }

    /**
     * Unlike zoomToCityRegion, this passes the paddings straight to animateToBounds. Example: with
     * startY 100, a marker width of 60, 4 dp as 8 px, a view height of 1800 and endY 1500, the
     * candidates are 164 and 308, so 308 is used.
     */
    fun zoomToBounds(first: Location, second: Location) {
        val padding = viewport.viewportRange
        val extraPadding = dpToPx(4)

        // The larger of the two candidates is used as bottom padding, so neither the top overlay
        // with the title nor the bottom panel covers the bounds.
        val bottomPadding = padding.startY + bikeMarkerFactory.markerWidth + extraPadding / 2
        val topPadding = (model.mapView?.view?.height ?: 0) - padding.endY + extraPadding
        val bottom = max(bottomPadding, topPadding)

        model.animateToBounds(first, second, extraPadding, bottom)
    }

    /**
     * The string resource receives the rounded-up minutes first, then the distance unchanged.
     */
    private fun buildMarkerTitle(metric: Int, distance: Int): String {
        // metric / 60 is rounded up. For example, 61 gives 2 and 120 gives 2.
        return resources.getString(R.string.zallerex_home_marker_title,
            ceil(metric * 1.0 / 60).toInt(), distance)
    }

    /**
     * Riding time is taken as half the route duration. For example, 600 becomes 300 when not
     * walking.
     */
    private fun routeMetric(route: PolylineOverlay, walking: Boolean): Int = route.duration / if (walking) 1 else 2

    /**
     * Holds the latest deferred removal from refreshMarkers, or an action set from outside, until
     * runPendingAction or a delayed post runs it.
     */
    private var pendingAction: Runnable? = null

    fun setPendingAction(action: Runnable?) {
        pendingAction = action
    }

    /**
     * A removal posted with a delay still runs when its post fires, even if it was already flushed
     * here.
     */
    fun runPendingAction() {
        pendingAction?.run()
        pendingAction = null
    }

    fun clearOperationBounds() {
        boundPolygons.forEach {
            model.remove(it)
        }
        // The list is cleared so that a later updateBoundWidths sees zero polygons and skips until
        // the bounds are added again.
        boundPolygons.clear()
    }

    fun zoomToCityArea(cityArea: List<Location>) {
        // An empty area leaves the camera unchanged.
        if (cityArea.isEmpty()) return

        // The bounds are computed around the selected location, or around the pin when nothing is
        // selected.
        val (first, second) = boundsAround(cityArea, selectedLocation ?: mapCenter)
        zoomToBounds(first, second)
    }

    /**
     * Step 1. add overlays for all markers and items on the path.
     * Step 2. store the removing routine use [pendingAction]
     */
    fun refreshForParkingPlace(animated: Boolean = true,
                               bikeInfos: List<BikeInfo>? = null,
                               parkingPlace: ParkingPlace? = null) {
        // Grid mode clears fence red packets by passing an empty list, and fence mode clears
        // grids. Clear mode clears both. The last branch passes the raw lists, where a null leaves
        // that kind untouched.
        if (parkingPlace == null) {
            // With no parking place, only bikes are refreshed, and grid and fence red packets stay
            // as they are. A null bikeInfos leaves bikes untouched too.
            refreshMarkers(animated, bikeInfos)
        } else if (parkingPlace.isGridMode) {
            refreshMarkers(
                animated, bikeInfos,
                gridInfos = parkingPlace.grids ?: emptyList(),
                fenceRedPackets = emptyList()
            )
        } else if (parkingPlace.isFenceMode) {
            refreshMarkers(
                animated, bikeInfos,
                gridInfos = emptyList(),
                fenceRedPackets = parkingPlace.fences ?: emptyList()
            )
        } else if (parkingPlace.isClearMode) {
            //ClearMode
            refreshMarkers(
                animated, bikeInfos,
                gridInfos = emptyList(),
                fenceRedPackets = emptyList()
            )
        } else {
            refreshMarkers(
                animated, bikeInfos,
                gridInfos = parkingPlace.grids,
                fenceRedPackets = parkingPlace.fences
            )
        }
    }

    /**
     * Adds markers for the new items and removes the overlays of items no longer given.
     * If [animated] is true, the stale overlays are removed at once, otherwise after 500 ms.
     */
    fun refreshMarkers(
        animated: Boolean = true,
        bikeInfos: List<BikeInfo>? = null,
        mpls: List<MplInfo>? = null,
        redPackets: List<RedPacketAreaInfo>? = null,
        fenceInfos: List<FenceInfo>? = null,
        spockFenceInfos: List<SpockFenceInfo>? = null,
        stoppingFenceControl: BikeStoppingFenceControl? = null,
        gridInfos: List<Grid>? = null,
        fenceRedPackets: List<Fence>? = null,
        limitedFenceInfos: List<LimitedFenceInfo>? = null,
        limitParkInfo: List<LimitedParkInfo>? = null,
        parkingAreaInfo: List<BikeParkingInfo>? = null,
        parkingFenceInfo: List<ParkingFenceInfo>? = null,
        targetFenceInfo: List<TargetParkingFenceInfo>? = null,
        targetPointInfo: List<TargetParkingPointInfo>? = null
    ) {
        // A null list leaves that item kind untouched. An empty list removes every overlay of that
        // kind. Only a non-null list that lacks an item marks that item's overlays for removal.
        val toRemoveMarkers = mutableListOf<TitledMarkerOverlay>()
        // Removals are collected separately for markers, circles and routes, since one item can
        // own one of each.
        val toRemoveRoutes = mutableListOf<RouteOverlay>()
        val toRemovePoints = mutableListOf<PointOverlay>()
        // Membership uses equals. An updated item that is not equal to the shown one counts as
        // new, so its old overlays are removed and new ones are added.
        val bikesSet = bikeInfos?.toSet()
        val mplSet = mpls?.toSet()
        val redPacketsSet = redPackets?.toSet()
        val fenceInfosSet = fenceInfos?.toSet()
        val gridRedPacketsSet = gridInfos?.toSet()
        val fenceRedPacketsSet = fenceRedPackets?.toSet()
        val spockFenceInfosSet = spockFenceInfos?.toSet()
        val limitedFenceInfosSet = limitedFenceInfos?.toSet()
        val limitParkInfoSet = limitParkInfo?.toSet()
        val parkingAreaInfoSet = parkingAreaInfo?.toSet()
        val parkingFenceInfoSet = parkingFenceInfo?.toSet()

        // items that already have a marker
        val itemsWithMarker = model.getTitledMarkerOverlays().map {
            it.data
        }.toSet()
        // Overlays whose data is not one of these kinds are never scheduled for removal here.
        model.getTitledMarkerOverlays().forEach {
            when (val overlayParent = it.data) {
                is BikeInfo -> {
                    if (bikesSet != null && !bikesSet.contains(overlayParent)) {
                        toRemoveMarkers.add(it)
                    }
                }
                is MplInfo -> {
                    if (mplSet != null && !mplSet.contains(overlayParent)) {
                        toRemoveMarkers.add(it)
                    }
                }
                is RedPacketAreaInfo -> {
                    if (redPacketsSet != null && !redPacketsSet.contains(overlayParent)) {
                        toRemoveMarkers.add(it)
                    }
                }
                is FenceInfo -> {
                    if (fenceInfosSet != null && !fenceInfosSet.contains(overlayParent)) {
                        toRemoveMarkers.add(it)
                    }
                }
                is Grid -> {
                    if (gridRedPacketsSet != null && !gridRedPacketsSet.contains(overlayParent)) {
                        toRemoveMarkers.add(it)
                    }
                }
                is Fence -> {
                    if (fenceRedPacketsSet != null && !fenceRedPacketsSet.contains(overlayParent)) {
                        toRemoveMarkers.add(it)
                    }
                }
                is SpockFenceInfo -> {
                    if (spockFenceInfosSet != null && !spockFenceInfosSet.contains(overlayParent)) {
                        toRemoveMarkers.add(it)
                    }
                }
                is LimitedFenceInfo -> {
                    if (limitedFenceInfosSet != null && !limitedFenceInfosSet.contains(overlayParent)) {
                        toRemoveMarkers.add(it)
                    }
                }
                is LimitedParkInfo -> {
                    if (limitParkInfoSet != null && !limitParkInfoSet.contains(overlayParent)) {
                        toRemoveMarkers.add(it)
                    }
                }
                is BikeParkingInfo -> {
                    if (parkingAreaInfoSet != null && !parkingAreaInfoSet.contains(overlayParent)) {
                        toRemoveMarkers.add(it)
                    }
                }
                is ParkingFenceInfo -> {
                    if (parkingFenceInfoSet != null && !parkingFenceInfoSet.contains(overlayParent)) {
                        toRemoveMarkers.add(it)
                    }
                }
                is TargetParkingFenceInfo -> {
                    // The target lists are searched directly instead of through a set, which gives
                    // the same membership result.
                    if (targetFenceInfo != null && !targetFenceInfo.contains(overlayParent)) {
                        toRemoveMarkers.add(it)
                    }
                }
                is TargetParkingPointInfo -> {
                    if (targetPointInfo != null && !targetPointInfo.contains(overlayParent)) {
                        toRemoveMarkers.add(it)
                    }
                }
            }
        }

        // items that already have a polygon
        val itemsWithPolygon = model.getRouteOverlays().map {
            it.data
        }.toSet()
        model.getRouteOverlays().forEach {
            when (val overlayParent = it.data) {
                is BikeInfo -> {
                    if (bikesSet != null && !bikesSet.contains(overlayParent)) {
                        toRemoveRoutes.add(it)
                    }
                }
                is MplInfo -> {
                    if (mplSet != null && !mplSet.contains(overlayParent)) {
                        toRemoveRoutes.add(it)
                    }
                }
                is RedPacketAreaInfo -> {
                    if (redPacketsSet != null && !redPacketsSet.contains(overlayParent)) {
                        toRemoveRoutes.add(it)
                    }
                }
                is FenceInfo -> {
                    if (fenceInfosSet != null && !fenceInfosSet.contains(overlayParent)) {
                        toRemoveRoutes.add(it)
                    }
                }
                is Grid -> {
                    if (gridRedPacketsSet != null && !gridRedPacketsSet.contains(overlayParent)) {
                        toRemoveRoutes.add(it)
                    }
                }
                is Fence -> {
                    if (fenceRedPacketsSet != null && !fenceRedPacketsSet.contains(overlayParent)) {
                        toRemoveRoutes.add(it)
                    }
                }
                is SpockFenceInfo -> {
                    // Polygons of spock fences whose businessLayer is "19" are kept no matter what
                    // spockFenceInfos contains.
                    if (overlayParent.businessLayer == "19") {
                        return@forEach
                    }
                    if (spockFenceInfosSet != null && !spockFenceInfosSet.contains(overlayParent)) {
                        toRemoveRoutes.add(it)
                    }
                }
                is LimitedFenceInfo -> {
                    if (limitedFenceInfosSet != null && !limitedFenceInfosSet.contains(overlayParent)) {
                        toRemoveRoutes.add(it)
                    }
                }
                is LimitedParkInfo -> {
                    if (limitParkInfoSet != null && !limitParkInfoSet.contains(overlayParent)) {
                        toRemoveRoutes.add(it)
                    }
                }
                is BikeParkingInfo -> {
                    if (parkingAreaInfoSet != null && !parkingAreaInfoSet.contains(overlayParent)) {
                        toRemoveRoutes.add(it)
                    }
                }
                is ParkingFenceInfo -> {
                    if (parkingFenceInfoSet != null && !parkingFenceInfoSet.contains(overlayParent)) {
                        toRemoveRoutes.add(it)
                    }
                }
                is TargetParkingFenceInfo -> {
                    if (targetFenceInfo != null && !targetFenceInfo.contains(overlayParent)) {
                        toRemoveRoutes.add(it)
                    }
                }
                is TargetParkingPointInfo -> {
                    if (targetPointInfo != null && !targetPointInfo.contains(overlayParent)) {
                        toRemoveRoutes.add(it)
                    }
                }
            }
        }
        // Circles follow the same rules but have no spock exception. A spock fence with
        // businessLayer "19" can therefore lose its circle while its polygon stays.
        model.getPointOverlays().forEach {
            when (val overlayParent = it.data) {
                is BikeInfo -> {
                    if (bikesSet != null && !bikesSet.contains(overlayParent)) {
                        toRemovePoints.add(it)
                    }
                }
                is MplInfo -> {
                    if (mplSet != null && !mplSet.contains(overlayParent)) {
                        toRemovePoints.add(it)
                    }
                }
                is RedPacketAreaInfo -> {
                    if (redPacketsSet != null && !redPacketsSet.contains(overlayParent)) {
                        toRemovePoints.add(it)
                    }
                }
                is FenceInfo -> {
                    if (fenceInfosSet != null && !fenceInfosSet.contains(overlayParent)) {
                        toRemovePoints.add(it)
                    }
                }
                is Grid -> {
                    if (gridRedPacketsSet != null && !gridRedPacketsSet.contains(overlayParent)) {
                        toRemovePoints.add(it)
                    }
                }
                is Fence -> {
                    if (fenceRedPacketsSet != null && !fenceRedPacketsSet.contains(overlayParent)) {
                        toRemovePoints.add(it)
                    }
                }
                is SpockFenceInfo -> {
                    if (spockFenceInfosSet != null && !spockFenceInfosSet.contains(overlayParent)) {
                        toRemovePoints.add(it)
                    }
                }
                is LimitedFenceInfo -> {
                    if (limitedFenceInfosSet != null && !limitedFenceInfosSet.contains(overlayParent)) {
                        toRemovePoints.add(it)
                    }
                }
                is LimitedParkInfo -> {
                    if (limitParkInfoSet != null && !limitParkInfoSet.contains(overlayParent)) {
                        toRemovePoints.add(it)
                    }
                }
                is BikeParkingInfo -> {
                    if (parkingAreaInfoSet != null && !parkingAreaInfoSet.contains(overlayParent)) {
                        toRemovePoints.add(it)
                    }
                }
                is ParkingFenceInfo -> {
                    if (parkingFenceInfoSet != null && !parkingFenceInfoSet.contains(overlayParent)) {
                        toRemovePoints.add(it)
                    }
                }
                is TargetParkingFenceInfo -> {
                    if (targetFenceInfo != null && !targetFenceInfo.contains(overlayParent)) {
                        toRemovePoints.add(it)
                    }
                }
                is TargetParkingPointInfo -> {
                    if (targetPointInfo != null && !targetPointInfo.contains(overlayParent)) {
                        toRemovePoints.add(it)
                    }
                }
            }
        }

        // Only items without an existing marker are added. Items already on the map keep their
        // current overlay and state.
        bikeInfos?.filterNot {
            // Only markers are checked. An item that has a circle or a route but no marker gets
            // its whole overlay set added again.
            itemsWithMarker.contains(it)
        }?.forEach {
            model.addOverlays(bikeMarkerFactory.createMarkerItems(it))
        }

        mpls?.filterNot {
            itemsWithMarker.contains(it)
        }?.forEach {
            model.addOverlays(mplMarkerFactory.createMarkerItems(it))
        }
        redPackets?.filterNot {
            itemsWithMarker.contains(it)
        }?.forEach {
            val factory = markerFactoryFor(it)
            model.addOverlays(factory.createMarkerItems(it))
        }

        fenceInfos?.filterNot {
            itemsWithMarker.contains(it)
        }?.forEach {
            val factory = markerFactoryFor(it)
            model.addOverlays(factory.createMarkerItems(it))
        }

        // Stopping fence data is added when present, but it takes no part in the removal checks
        // above.
        stoppingFenceControl?.data?.filterNot {
            itemsWithMarker.contains(it)
        }?.forEach {
            val factory = markerFactoryFor(it)
            model.addOverlays(factory.createMarkerItems(it))
        }

        // Checked against polygons, not markers. A spock fence with a marker but no polygon is
        // added again, and one with only a polygon is not.
        spockFenceInfos?.filterNot {
            itemsWithPolygon.contains(it)
        }?.forEach {
            val factory = markerFactoryFor(it)
            model.addOverlays(factory.createMarkerItems(it))
        }

        fenceRedPackets?.filterNot {
            itemsWithMarker.contains(it)
        }?.forEach {
            val factory = markerFactoryFor(it)
            model.addOverlays(factory.createMarkerItems(it))
        }

        gridInfos?.filterNot {
            itemsWithMarker.contains(it)
        }?.forEach {
            val factory = markerFactoryFor(it)
            model.addOverlays(factory.createMarkerItems(it))
        }
        limitedFenceInfos?.filterNot {
            itemsWithMarker.contains(it)
        }?.forEach {
            val factory = markerFactoryFor(it)
            model.addOverlays(factory.createMarkerItems(it))
        }

        limitParkInfo?.filterNot {
            itemsWithMarker.contains(it)
        }?.forEach {
            val factory = markerFactoryFor(it)
            model.addOverlays(factory.createMarkerItems(it))
        }

        // This iterates the set built from parkingAreaInfo, so duplicate entries in the input add
        // only one marker.
        parkingAreaInfoSet?.filterNot {
            itemsWithMarker.contains(it)
        }?.forEach {
            val factory = markerFactoryFor(it)
            model.addOverlays(factory.createMarkerItems(it))
        }

        parkingFenceInfo?.filterNot {
            itemsWithMarker.contains(it)
        }?.forEach {
            val factory = markerFactoryFor(it)
            model.addOverlays(factory.createMarkerItems(it))
        }

        targetFenceInfo?.filterNot {
            itemsWithMarker.contains(it)
        }?.forEach {
            val factory = markerFactoryFor(it)
            model.addOverlays(factory.createMarkerItems(it))
        }

        targetPointInfo?.filterNot {
            itemsWithMarker.contains(it)
        }?.forEach {
            val factory = markerFactoryFor(it)
            model.addOverlays(factory.createMarkerItems(it))
        }

        // Stale overlays are not removed immediately. The removal is stored in pendingAction so
        // that runPendingAction(), called at the start of showItem and showRedPacketAreas, can
        // flush it before new overlays are drawn on top.
        pendingAction = Runnable {
            toRemoveMarkers.forEach {
                model.remove(it)
            }
            toRemovePoints.forEach {
                model.remove(it)
            }
            toRemoveRoutes.forEach {
                model.remove(it)
            }

            // The slot is cleared once the removal has run, so a later runPendingAction() does not
            // repeat it.
            setPendingAction(null)
        }

        // With animated, stale overlays disappear now. Otherwise they stay for 500 ms next to the
        // newly added ones, so the map never shows an empty gap.
        if (animated) {
            pendingAction!!.run()
        } else {
            // The post keeps this runnable object, so a later refreshMarkers that replaces the
            // slot does not cancel the pending removal.
            postOnMainThreadDelayed(pendingAction!!, 500L)
        }
    }

    fun zoomToRegion(topLeft: Location, bottomRight: Location, center: Location) {
        // Fixed values of 20 and 20 are passed as the two padding arguments of animateToBounds.
        model.animateToBounds(topLeft, bottomRight, 20, 20)
    }

    /**
     * Once the pin is visible, both tracking reports fire on every call, including NONE, which
     * hides the bubble.
     */
    fun showBubble(bubbleType: Int, requestCenter: Location, activity: Activity?) {
        // If the pin is not visible, the bubble is hidden and nothing is tracked.
        if (ui.pinLoading.visibility != View.VISIBLE) {
            ui.noNearby.setVisibleOrGone(false)
            return
        }

        // A type not matched below still shows the bubble, with the icon and text left from the
        // previous call.
        val toShow = when (BubbleTypeResolver.fromOrdinal(bubbleType)) {

            BubbleType.NONE -> {
                false
            }

            BubbleType.NO_PARK -> {
                ui.noNearbyIcon.setImageResource(R.drawable.icon_bubble_no_parking)
                ui.noNearbyText.text = resources.getString(R.string.zallerex_bubble_no_parking)
                ui.noNearbyText.setTextColor(resources.getColor(R.color.c_222))
                true
            }

            BubbleType.IN_FENCE -> {
                ui.noNearbyIcon.setImageResource(R.drawable.icon_bubble_fence)
                ui.noNearbyText.text = resources.getString(R.string.zallerex_bubble_in_fence)
                ui.noNearbyText.setTextColor(resources.getColor(R.color.c_222))
                true
            }

            BubbleType.OUT_FENCE -> {
                ui.noNearbyIcon.setImageResource(R.drawable.icon_bubble_fence)
                ui.noNearbyText.text = resources.getString(R.string.zallerex_bubble_out_fence)
                ui.noNearbyText.setTextColor(resources.getColor(R.color.cff4611))
                true
            }

            BubbleType.TARGET_PARK -> {
                ui.noNearbyIcon.setImageResource(R.drawable.zallerex_icon_bubble_fence)
                ui.noNearbyText.text = resources.getString(R.string.zallerex_bubble_target_park)
                ui.noNearbyText.setTextColor(resources.getColor(R.color.c_222))
                true
            }

            else -> true
        }

        // Bold is set on every call, even when the bubble is being hidden.
        ui.noNearbyText.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        ui.noNearby.setVisibleOrGone(toShow)

        // The latest location may be null. Each location field in the reports then becomes an
        // empty string.
        val location = LocationServices.locationProvider.locationStream.getValue()
        EventReporter.trackPageResponseMap(
            FrontEnd.PageName.MAIN_PAGE,
            FrontEnd.PageType.FULL_PAGE,
            "SHOW_FENCE_BUBBLE",
            mapOf(
                "bubble_type" to bubbleType.toString(),
                "location_provider" to (location?.type ?: ""),
                "location_time" to (location?.let { it.time.toString() } ?: ""),
                "positioning_mode" to (location?.provider ?: ""),
                "pin_lat" to requestCenter.latitude.toString(),
                "pin_long" to requestCenter.longitude.toString()
            )
        )

        // The second report is sent only through a ZallerexActivity. Any other activity, or null,
        // sends only the first.
        val zallerexActivity = activity as? ZallerexActivity
        zallerexActivity?.let {
            // If there is no login, the user id is sent as an empty string.
            val userId = ServiceLocator.get().userService().userId() ?: ""
            val extendsMap = mapOf(
                "bubble_type" to bubbleType.toString(),
                "location_provider" to (location?.type ?: ""),
                "positioning_mode" to (location?.provider ?: ""),
                "location_time" to (location?.let { it.time.toString() } ?: ""),
                "pin_lat" to requestCenter.latitude.toString(),
                "pin_long" to requestCenter.longitude.toString()
            )
            // The same pin and location fields are nested under extendsmap instead of being placed
            // at the top level.
            val params = mapOf(
                "action_type" to "RESPONSE",
                "entity_type" to "OTHER_ENTITY_TYPE",
                "userid" to userId,
                "isMigrate" to "1",
                "extendsmap" to extendsMap
            )
            it.run { writeModelView("b_mobaidanche_SHOW_FENCE_BUBBLE_mv",
                "c_mobaidanche_MAIN_PAGE", params) }
        }

    }

    /**
     * Tags the marker of [nearest] as the nearest bike, unless a nearest fence marker exists.
     */
    fun highlightNearest(nearest: BikeInfo, showTitle: Boolean) {
        // The nearest bike is tagged only when no marker carries the nearest fence tag, so a
        // nearest fence takes priority.
        Single.just(nearest to showTitle)
            .filter {
                // Single.just with filter gives a Maybe that completes empty when a nearest-fence
                // marker exists. With no scheduler, it runs on the caller's thread before this
                // method returns.
                findMarkerByTag("nearest_fence_marker") == null
            }.subscribe {
                // The tag is set before the bitmap is rebuilt with no title. updateMarkerTitle
                // clears this tag later.
                model.findFirstTitledMarker(it.first)?.let { marker ->
                    marker.title = "nearest_bike_marker"
                    marker.bitmapData = bikeMarkerFactory.buildMarker(nearest, titleConfig = null)
                }
            }
    }

    /**
     * Every area goes through the normal factory whatever its type, and no check against existing
     * markers is made here.
     */
    fun showRedPacketAreas(areas: List<RedPacketAreaInfo>) {
        runPendingAction()

        areas.forEach {
            val overlay = redPacketNormalFactory.createMarkerItems(it)
            model.addOverlays(overlay)
        }
    }

    fun fitRedPacketAreasToDest(areas: List<RedPacketAreaInfo>, dest: BikeInfo) {
        // The current location is used here when nothing is selected, unlike showItem, which falls
        // back to the pin.
        val pin = selectedLocation ?: currentLocation()

        // With an empty list nothing happens. With five areas, only the first three in comparator
        // order, together with dest and the pin, form the box.
        if (areas.isNotEmpty()) {
            // Only the three areas nearest to dest, together with dest and the pin, are framed.
            val (leftTop, rightBottom) = areas.sortedWith(BikeDistanceComparator(dest)).take(3)
                .map { it.location }
                .let {
                    boundingBox(listOf(it, listOf(
                        dest.location, pin)
                    ).flatten())
                }

            // The bike marker height is reserved, because dest is a bike.
            val markerHeight = bikeMarkerFactory.markerHeight

            zoomToCityRegion(leftTop, rightBottom, dest.location, markerHeight, pin, markerLayer.pinHeight)
        }
    }

    /**
     * Both branches keep the unselected look. Selection only adds the hot hint title or removes
     * it.
     */
    fun setRedPacketSelected(isSelected: Boolean, dest: RedPacketAreaInfo) {
        if (isSelected) {
            showAreaMarker(markerFactoryFor(dest), dest, false, NearbyMarkerBuilder.TitleConfig(
                resources.getString(R.string.zallerex_red_packet_hot_hint)))
        } else showAreaMarker(markerFactoryFor(dest), dest, false,null)
    }

    /**
     * If data has no marker, destMarker is null and every bike and mpl marker is hidden. Routes
     * and circles are toggled only for mpl items, so bike routes and circles stay visible.
     */
    fun setBikeSelected(bikeIsSelected: Boolean, data: BikeInfo) {
        val destMarker = model.findFirstTitledMarker(data)
        model.getTitledMarkerOverlays().forEach {
            if (it.data is BikeInfo || it.data is MplInfo) {
                // While a bike is selected, every other bike and mpl marker is hidden. Deselecting
                // shows them all again.
                it.setVisible(!bikeIsSelected || it == destMarker)
            }
        }
        val destLayer = model.findFirstRoute(data)
        model.getRouteOverlays().forEach {
            if (it.data is MplInfo) {
                it.setVisible(!bikeIsSelected || it == destLayer)
            }
        }
        val destBitmapLayer = model.findFirstPoint(data)
        model.getPointOverlays().forEach {
            if (it.data is MplInfo) {
                it.setVisible(!bikeIsSelected || it == destBitmapLayer)
            }
        }
    }

    /**
     * The stroke width is 3 in both states, so only the fill and stroke colors change between
     * them.
     */
    fun setFenceHighlighted(fenceInfo: FenceInfo, highlight: Boolean) {
        val fenceStrokeWidth = 3
        val fenceHighlightFill = Color.parseColor("#58000000")
        val fenceHighlightStroke = Color.parseColor("#98000000")
        val fenceNormalFill = Color.parseColor("#12000000")
        val fenceNormalStroke = Color.parseColor("#40000000")


        // Only a fence's circle layer is restyled. A fence without a circle is ignored.
        val layer = model.findFirstPoint(fenceInfo)
        layer?.apply {
            if (highlight) {
                fillColor = fenceHighlightFill
                strokeColor = fenceHighlightStroke
                strokeWidth = fenceStrokeWidth
            } else {
                fillColor = fenceNormalFill
                strokeColor = fenceNormalStroke
                strokeWidth = fenceStrokeWidth
            }
        }
    }

    /**
     * The defaults are the award entry hint and its blue background. With show false, the item is
     * rebuilt plain with no title.
     */
    fun showAreaTitle(area: NearbyItem, show: Boolean, bgRes: Int = R.drawable.home_marker_title_blue_bg,
                      hintText: Int = R.string.zallerex_parking_award_enter_into) {
        if (show) {
            showAreaMarker(markerFactoryFor(area), area, true, NearbyMarkerBuilder.TitleConfig(
                title = resources.getString(hintText), titleBgRes = bgRes))
        } else {
            showAreaMarker(markerFactoryFor(area), area)
        }
    }

    /**
     * Rebuilds [marker] with [titleConfig] and clears its tag.
     */
    fun updateMarkerTitle(marker: TitledMarkerOverlay?, titleConfig: NearbyMarkerBuilder.TitleConfig?) {
        if (marker == null) return

        updateMarkerLayers(marker, titleConfig)
    }

    /**
     * Data that is not a NearbyItem keeps its bitmap, but its tag is still cleared below.
     */
    private fun updateMarkerLayers(marker: TitledMarkerOverlay, titleConfig: NearbyMarkerBuilder.TitleConfig?) {

        when(val parent = marker.data) {
            is BikeInfo -> {
                // Bike markers are checked first so that they always use bikeMarkerFactory.
                marker.bitmapData = bikeMarkerFactory.buildMarker(parent, titleConfig = titleConfig)
            }
            is NearbyItem -> {
                val factory = markerFactoryFor(parent)
                marker.bitmapData = factory.buildMarker(parent, titleConfig = titleConfig)
            }
        }
        // The tag is cleared after every rebuild, which drops markers such as the nearest bike
        // marker.
        marker.title = null
    }

    /**
     * Example: if the half limit were 50, items at 30 and 20 would give the one at 20. An item at
     * exactly 50 would not count.
     */
    fun findNearestItem(location: Location, exclude: Set<NearbyItem>): NearbyItem? {
        val itemsWithMarker = model.getTitledMarkerOverlays()
        var item: NearbyItem? = null
        // Only items closer than half the fence limit count. The result is null when none is that
        // close or all are excluded.
        var nearestDistance = NearbyFenceDistance.getHalfLimit()

        itemsWithMarker.forEach {
            if (it.data is NearbyItem && !exclude.contains(it.data)) {
                val info = it.data
                // The comparison is strict, so among equally distant items the first marker found
                // wins.
                val distance = NearbyFenceDistance.distanceWithinFence(info, location)
                if (distance < nearestDistance) {
                    nearestDistance = distance
                    item = info
                }
            }
        }
        return item
    }

    fun removeParkingFenceOverlays() {
        // The parking fence polygons, polylines and markers are removed, but the fences' circle
        // layers are left in place.
        model.getRouteOverlays().forEach {
            if (it.data is ParkingFenceInfo) {
                model.remove(it)
            }
        }
        model.getPolylineOverlays().forEach {
            if (it.data is ParkingFenceInfo) {
                model.remove(it)
            }
        }
        model.getTitledMarkerOverlays().forEach {
            if (it.data is ParkingFenceInfo) {
                model.remove(it)
            }
        }
    }


    /**
     * Kotlin's toSet keeps first-seen order, so the list follows the order in which each fence
     * first appears among the markers.
     */
    fun getLimitedFenceInfos(): List<LimitedFenceInfo> {
        val limitedFenceList = java.util.ArrayList<LimitedFenceInfo>()
        val itemsWithMarker = model.getTitledMarkerOverlays()

        // This deduplicates the parents, so a fence with several markers is listed once.
        itemsWithMarker.map { it.data }.toSet().forEach {
            if (it is LimitedFenceInfo) {
                limitedFenceList.add(it)
            }
        }
        return limitedFenceList
    }

    /**
     * Selecting uses the builder's selected look with no title. Deselecting rebuilds the item
     * plain.
     */
    fun setItemSelected(info: NearbyItem, selected: Boolean) {
        if (selected) showAreaMarker(markerFactoryFor(info), info, true)
        else showAreaMarker(markerFactoryFor(info), info)
    }

    /**
     * Example with the defaults: zoom 10 shows the icons, 12 changes nothing and 15 hides them. If
     * the config puts the minimum above the maximum, both checks can fire at a zoom between them,
     * and the later hide wins.
     */
    fun updateZoomMarkers() {
        // The defaults are 11 and 14. Icons are shown below the minimum and hidden above the
        // maximum. Between the two, the current visibility is left as is.
        if (model.status.zoom < showNoParkingIconMapLevelMin ?: 11.0) {
            setNoParkingIconsVisible(true)
        }
        if (model.status.zoom > showNoParkingIconMapLevelMax ?: 14.0) {
            setNoParkingIconsVisible(false)
        }
    }

    private fun setNoParkingIconsVisible(visible: Boolean) {
        model.getTitledMarkerOverlays().forEach {
            if (it.data is FenceInfo) {
                val fenceInfo = it.data as? FenceInfo
                // Only fence markers flagged hideIcon are toggled. Other fence markers keep their
                // visibility.
                if (fenceInfo != null && fenceInfo.hideIcon) {
                    if (visible && !it.isVisible()) {
                        it.setVisible(true)
                    }

                    if (!visible && it.isVisible()) {
                        it.setVisible(false)
                    }
                }
            }
        }
    }

    fun showMessageBubble(
        iconRes: Int?=null,
        message: String,
        bgRes: Int = R.drawable.home_park_award_bg
    ) {
        val location = LocationServices.locationProvider.locationStream.getValue()
        // The bubble is placed at the location known at call time.
        if (location != null) {
            val title = NearbyMarkerBuilder.TitleConfig(
                title = message,
                titleIconRes = iconRes,
                titleBgRes = bgRes,
                titleBgLayout = R.layout.zallerex_home_location_titled
            )
            // An empty message hides the location bubble instead of showing an empty title.
            if (message.isEmpty()) {
                model.locations.setMarkerVisible(false)
            } else {
                model.locations.setMarkerVisible(true)
                // The bitmap comes from the stopping fence factory, with the message as its title
                // and the titled location layout.
                model.locations.updateMarker(
                    location,
                    stoppingFenceMarkerFactory.buildMarker(LocationBubble(""), false, titleConfig = title)
                )
            }
        } else {
            // Without a known location the bubble cannot be placed, so it is hidden.
            model.locations.setMarkerVisible(false)
        }
    }



}
