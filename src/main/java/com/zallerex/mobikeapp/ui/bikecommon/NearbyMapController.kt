/*
 * Draws the nearby-items map: it turns bikes, parking spots, fences, grids and red-packet areas
 * into markers, compares them with the markers already shown, and shows a route to one chosen item
 * with a titled marker. Every item type is mapped to its own marker factory by markerFactoryFor,
 * which refreshMarkers, showRouteToItem and updateMarkerContent all use. refreshMarkers adds new
 * markers at once but keeps the removal of stale ones in pendingCleanup, which runs at once, after
 * a delay, or at the start of the next showRouteToItem. The route request handle, overlay and
 * camera-refit task live in the caller's MapHolder, and camera fitting leaves room for the
 * viewport strip and marker heights.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import com.zallerex.android.os.MainThread
import com.zallerex.android.app.localize
import com.zallerex.android.density
import com.zallerex.android.appResources
import com.zallerex.android.setVisibleOrGone
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.boundingBox
import com.zallerex.infrastructure.location.pathLength
import com.zallerex.infrastructure.location.projectBounds
import com.zallerex.infrastructure.map.BaseMapController
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MapOverlay
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.infrastructure.map.PathOverlay
import com.zallerex.infrastructure.map.PolygonOptions
import com.zallerex.infrastructure.map.RouteOption
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.ApiProvider
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.BikeParkingInfo
import com.zallerex.mobikeapp.data.BikeStoppingFenceControl
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.Fence
import com.zallerex.mobikeapp.data.FenceInfo
import com.zallerex.mobikeapp.data.Grid
import com.zallerex.mobikeapp.data.MplInfo
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.OperationBoundConfig
import com.zallerex.mobikeapp.data.OperationConfig
import com.zallerex.mobikeapp.data.RedPacketAreaInfo
import com.zallerex.mobikeapp.data.SpockFenceInfo
import com.zallerex.mobikeapp.databinding.NearbyMapBinding
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.zallerex.mobikeapp.ui.mapcommon.MarkerInfo
import com.zallerex.mobikeapp.ui.mapcommon.PicassoPinLoadingController
import com.zallerex.statetree.StateTreeChange
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.Collections
import kotlin.math.ceil
import kotlin.math.max

class NearbyMapController(
  activity: ModalHost,
  impl: ImplementationType,
  ui: NearbyMapBinding,
  savedInstanceState: Bundle?,
  midGeoSearcher: MidMapper,
  onMapLoaded: Runnable,
  viewport: ViewportProvider,
  onMarkerClick: ValueListener,
  onStatusChange: MapEventListener,
  onMapClick: ReadyChecker,
  sfm: MplMarkerProvider? = null,
  redPacketMarkerFactory: ImageMarkerFactory? = null,
  areaMarkerFactory: ImageMarkerFactory? = null,
  bikeType: BikeType = BikeType.LITE
) : BikeMapPresenter(activity, impl, ui, savedInstanceState, midGeoSearcher,
    onMapLoaded, viewport, onMarkerClick, onStatusChange, onMapClick) {

  private val ui: NearbyMapBinding = ui
  private val midGeoSearcher: MidMapper = midGeoSearcher
  private val onMapLoaded: Runnable = onMapLoaded
  private val viewport: ViewportProvider = viewport
  private val markerClickListener: ValueListener = onMarkerClick
  private val statusChangeListener: MapEventListener = onStatusChange
  private val mapClickListener: ReadyChecker = onMapClick
  private val defaultZoom = 14.0f
  private var currentZoom = defaultMapZoom
  private val implementationType: ImplementationType = impl
  private val bikeType: BikeType = bikeType
  val bikeMarkerFactory: BikeIconProvider = BikeIconProvider(imageLoaderProvider)
  /**
   * The factory objects passed to the constructor win over the defaults; when null, new factories
   * are built on the shared image loader.
   */
  private val mplMarkerFactory: MplMarkerProvider = sfm ?: MplMarkerProvider(imageLoaderProvider)
  private val redPacketAreaMarkerFactory: MapItemFactory<RedPacketAreaInfo> =
    (areaMarkerFactory ?: RedPacketAreaMarkerFactory(imageLoaderProvider)) as MapItemFactory<RedPacketAreaInfo>
  private val redPacketModeMarkerFactory: ImageMarkerFactory =
    redPacketMarkerFactory ?: ImageMarkerFactory(imageLoaderProvider)

  /**
   * Built on first access, which happens when a Fence item first needs a marker.
   */
  val fenceRedPacketMarkerFactory by lazy {
    RedPacketSparkingFenceMarkerFactory(imageLoaderProvider)
  }

  val gridRedPacketMarkerFactory by lazy {
    RedPacketModeSparkingGridMarkerFactory(imageLoaderProvider)
  }
  private val fenceMarkerFactory: FenceMarkerStyle = FenceMarkerStyle(imageLoaderProvider)
  private val spockFenceMarkerFactory: SpockFenceRenderer = SpockFenceRenderer(imageLoaderProvider)
  private val parkingMarkerFactory: ParkingAreaMarkerProvider = ParkingAreaMarkerProvider(imageLoaderProvider)
  /**
   * Collects every polygon drawn by drawOperationBounds.
   */
  private val operationPolygons: MutableList<PathOverlay> = ArrayList()

  private val stateObservable: io.reactivex.m<out StateTreeChange<PicassoPinLoadingController.VisibleData?>> =
    mapController.pinState().changes()
  /**
   * Holds the stale-marker removal task built by refreshMarkers until it runs; the task clears
   * this field itself.
   */
  private var pendingCleanup: Runnable? = null
  /**
   * Picks the factory by runtime type. The unchecked cast lets callers pass any NearbyItem to
   * buildMarker. An unlisted type throws IllegalArgumentException, so every new item kind needs a
   * branch here before it can be shown.
   */
  private fun markerFactoryFor(info: NearbyItem): MapItemFactory<NearbyItem> {
    return when (info) {
      is BikeInfo -> bikeMarkerFactory
      is MplInfo -> mplMarkerFactory
      is RedPacketAreaInfo -> {
        // Type 0 uses the area factory; any other value, for example 1, uses the image marker
        // factory.
        if (info.type == 0) redPacketAreaMarkerFactory else redPacketModeMarkerFactory
      }
      is FenceInfo -> {
        fenceMarkerFactory
      }
      is SpockFenceInfo -> {
        spockFenceMarkerFactory
      }
      is Fence -> {
        fenceRedPacketMarkerFactory
      }
      is Grid -> {
        gridRedPacketMarkerFactory
      }
      is BikeParkingInfo -> {
        parkingMarkerFactory
      }
      else -> {
        throw IllegalArgumentException("Not supported")
      }
    } as MapItemFactory<NearbyItem>
  }

  override fun onMapReady() {
    super.onMapReady()
    // SPOCK maps never get operation bounds. For other types the consumer draws them only when the
    // config result has operationGeoFencingOn set, and the returned handle is tied to
    // lifecycleProvider's beforeDestroy.
    if (bikeType != BikeType.SPOCK) {
      val lc = lifecycleProvider
      val subscription2 = refreshedConfigOnce.b(Consumer { result ->
        if (result.operationGeoFencingOn) {
          drawOperationBounds()
        }
      })
      lc.beforeDestroy(subscription2)
    }
  }

  /**
   * Reads currentConfig at call time, so a null config or an empty bounds list draws nothing.
   */
  private fun drawOperationBounds() {
    val config: OperationConfig? = currentConfig
    val bounds: List<OperationBoundConfig> = config?.bounds ?: emptyList()
    for (boundsConfig in bounds) {
      // Each bound becomes one polygon filled with its own color, with a transparent 4.0 stroke.
      val (boundaries, fillColor) = boundsConfig
      operationPolygons.add(
          midMap.addPolygon(
              PolygonOptions(boundaries, fillColor,
                  Color.TRANSPARENT, 4.0f)
          )
      )
    }
  }

  private val overlays: MutableList<PathOverlay> = ArrayList()

  private fun formatMarkerTitle(sec: Int, meter: Int): String {
    // Rounds seconds up to whole minutes: 125 s gives ceil(2.08) = 3, 60 s gives 1, and 0 gives 0.
    val min = ceil(sec * 1.0 / 60).toInt()
    return appResources.getString(R.string.zallerex_home_marker_title, min, meter)!!
  }

  /**
   * Shows or hides the route from [pinPosition] to [dest] and updates the marker of [dest].
   */
  fun showRouteToItem(show: Boolean,
                      data: MapHolder,
                      dest: NearbyItem,
                      pinPosition: Location = selectedLocation ?: currentLocation,
                      rooted: Boolean = false,
                      hadTransport: Boolean = true,
                      parkAward: Boolean = false) {
    // Any delayed marker removal from refreshMarkers runs first, so stale markers are gone before
    // the route marker is drawn.
    runPendingCleanup()
    // Resolved before either branch, so an unsupported destination type throws before any map
    // change.
    val markerFactory: MapItemFactory<NearbyItem> = markerFactoryFor(dest)
    if (show) {
      // An existing request handle means the route is already present; only the stored camera
      // refit is run again, with no new search.
      if (data.disposable != null) {
        data.cleanupTask?.run()
      } else {
        val destination: Location = dest.location
        data.setDisposable(
            midGeoSearcher.routeSearch(true, pinPosition, destination)
                .e(Function<Throwable, RouteOption> { _ -> RouteOption(0, 0, Collections.emptyList<Location>()) })
                .blockByProgressDialogSingle().e(Consumer { routeOption ->
              val points = if (pathLength(routeOption.path) < 10) Collections.emptyList<Location>() else routeOption.path
              // The box always holds the destination and the pin, plus the route points when there
              // are any.
              val (first, second) = boundingBox(listOf(points, listOf(destination, pinPosition)).flatten())
              val markerOffsetPx = markerFactory.markerHeight()
              // The refit is stored so a later call with show set and the same holder can move the
              // camera again without searching.
              data.setCleanupTask(Runnable {
                fitRouteWithPadding(first, second, destination, markerOffsetPx, pinPosition,
                    mapController.paddingPx)
              })
              // Red-packet bikes keep the current camera; every other destination is fitted at
              // once.
              if (!(dest is BikeInfo && dest.type == BikeType.RED_PACKET))
                data.cleanupTask?.run()
              if (points.isNotEmpty())
                data.setOverlay(midMap.addOverlay(routeOption))

              // Despite its name, routeDistance returns a duration in seconds, which feeds the
              // minutes in the title.
              val durationInSeconds = routeDistance(routeOption, hadTransport)
              val drawableId = if (hadTransport)
                R.drawable.home_marker_title_walking_icon
              else
                R.drawable.home_marker_title_cycling_icon
              val config = ApiProvider.getInstance().configCache.get()
              val distance = routeOption.distance
              // Title order: mapDirectionSwitch off in a loaded config gives no title; rooted
              // shows only the distance in metres; parkAward shows the award text on a blue
              // background with no icon; otherwise minutes plus metres with a walking icon if
              // hadTransport, else cycling.
              val markerTitle =
                if (config != null && !config.mapDirectionSwitch)
                  MarkerInfo(null)
                else if (rooted)
                  MarkerInfo(localize("$distance 米", "$distance m"))
                else
                  parkAward.let {
                    MarkerInfo(
                        title =
                          if (it)
                            appResources.getString(R.string.zallerex_parking_award_enter_into)!!
                          else
                            formatMarkerTitle(durationInSeconds, distance),
                        icon = if (it) null else drawableId,
                        bgId = if (it) R.drawable.home_marker_title_blue_bg else R.drawable.home_marker_title_bg
                    )
                  }

              val option =
                markerFactory.buildMarker(dest, true, null, markerTitle, false, false, null, null)
              // The destination object itself is the marker tag, so the existing marker is updated
              // in place; a new one is added only when none matches.
              val marker = midMap.findMarkerByTag(dest)
              if (marker == null) {
                midMap.addMarker(option, null)
              } else {
                marker.setOption(option)
              }
            }))

        // Runs as soon as the request is set up, before the route result arrives.
        if (mapController.pinState().isActive()) {
          mapController.rootedInput().post(PicassoPinLoadingController.RootedData(pinPosition))
        }
      }
    } else {
      // Hiding reverses the show branch: the pin goes back to free input, the request is disposed
      // and cleared so the next show searches again, the layer is removed, and the marker is
      // rebuilt with its second argument false and no title.
      if (mapController.pinState().isActive()) {
        mapController.freeInput().post(PicassoPinLoadingController.FreeData(pinPosition, false))
      }
      data.disposable?.dispose()
      data.setDisposable(null)
      data.layer?.remove()
      val marker = midMap.findMarkerByTag(dest)
      if (marker != null) {
        marker.setOption(markerFactory.buildMarker(dest, false, null, null,
            false, false, null, null))
      }
    }
  }

  /**
   * Fits the route box into the part of the map left by the viewport, with extra top room for
   * whichever marker lies near the top.
   */
  private fun fitRouteWithPadding(
    southWest: Location, northEast: Location,
    destination: Location, margin: Int,
    pin: Location, pinMargin: Int
  ) {
    val viewportBounds = viewport.viewport
    // Converts 24 dp to pixels with rounding; at density 3 this is 72.5, giving 72.
    val markerMargin = (density * 24 + 0.5f).toInt()
    val topPadding = viewportBounds.startY
    val padding = 4

    // Latitude one quarter of the way up the box. With south 30.0 and north 30.4 the threshold is
    // 30.1; a destination at 30.3 adds the destination marker height to the top padding, otherwise
    // a pin above 30.1 adds pinMargin, otherwise nothing is added.
    val threshold = southWest.latitude * 0.75 + northEast.latitude * 0.25
    val targetPadding =
      when {
        destination.latitude > threshold -> margin
        pin.latitude > threshold -> pinMargin
        else -> 0
      }

    if (BaseMapController.isSDKInitialized) {
      midMap.fitBounds(southWest, northEast, 0x330000FF)
    }
    val containerSize = Point(mapView.width, mapView.height)
    // The target rect is the map width minus the side margins, from the viewport top plus 4 dp
    // plus the marker room down to the viewport bottom minus 4 dp; at density 3, 4 dp is 12 px.
    val bounds = Rect(markerMargin,
        topPadding + (padding * density + 0.5f).toInt() + targetPadding,
        mapView.width - markerMargin,
        viewportBounds.endY - (padding * density + 0.5f).toInt())
    val (first, second) = projectBounds(containerSize, bounds,
        southWest, northEast)
    // Padding is zero here because the projected corners already include it.
    midMap.fitBoundsWithPadding(first, second, 0, 0)
  }

  fun fitBounds(first: Location, second: Location) {
    val bounds = viewport.viewport
    val padding = (density * 4 + 0.5f).toInt()
    // The bottom value takes the larger of two needs. At density 3 the padding is 12; with startY
    // 200, icon height 90, map height 2000 and endY 1500 it is max(296, 512) = 512.
    val bottomPadding = max(bounds.startY + bikeMarkerFactory.iconHeight() + padding / 2,
        mapView.height - bounds.endY + padding)
    midMap.fitBoundsWithPadding(first, second, padding, bottomPadding)
  }

  fun setPendingCleanup(task: Runnable?) {
    pendingCleanup = task
  }

  /**
   * Clears the field after running, so a second call does nothing until refreshMarkers stores a
   * new task.
   */
  fun runPendingCleanup() {
    pendingCleanup?.run()
    pendingCleanup = null
  }

  /**
   * Each list is optional: null leaves that category's markers untouched, while an empty list
   * marks all of them for removal. Items are matched by equality against existing marker tags, so
   * an unchanged item keeps its marker and is not added again.
   */
  fun refreshMarkers(
    immediate: Boolean = true,
    bicycles: List<BikeInfo>? = null,
    mpls: List<MplInfo>? = null,
    rps: List<RedPacketAreaInfo>? = null,
    nofences: List<FenceInfo>? = null,
    spockFenceList: List<SpockFenceInfo>? = null,
    noFenceBikes: BikeStoppingFenceControl? = null,
    spockPaths: List<Grid>? = null,
    fences: List<Fence>? = null,
    parkingAreas: List<BikeParkingInfo>? = null) {
    val toRemove = mutableListOf<MapOverlay>()
    val toRemoveBicycle = bicycles?.toSet()
    val toRemoveMplInfo = mpls?.toSet()
    val toRemoveRedPacket = rps?.toSet()
    // Fence markers are checked against nofences, or against noFenceBikes.data when nofences is
    // null.
    val toRemoveFenceInfo = nofences?.toSet() ?: noFenceBikes?.data?.toSet()
    val toRemoveSpockPaths = spockPaths?.toSet()
    val toRemoveFences = fences?.toSet()
    val toRemoveSpockFenceList = spockFenceList?.toSet()
    val toRemoveParkingAreas = parkingAreas?.toSet()
    // Snapshot taken before any additions, so markers added below are never compared with
    // themselves.
    val oldMarkerData = midMap.markers().map { it.tag }.toSet()

    midMap.markers().forEach {
        val tag = it.tag
        if (tag is BikeInfo && toRemoveBicycle != null) {
            if (!toRemoveBicycle.contains(tag)) {
                toRemove.add(it)
            }
        } else if (tag is MplInfo && toRemoveMplInfo != null) {
            if (!toRemoveMplInfo.contains(tag)) {
                toRemove.add(it)
            }
        } else if (tag is RedPacketAreaInfo && toRemoveRedPacket != null) {
            if (!toRemoveRedPacket.contains(tag)) {
                toRemove.add(it)
            }
        } else if (tag is FenceInfo && toRemoveFenceInfo != null) {
            if (!toRemoveFenceInfo.contains(tag)) {
                toRemove.add(it)
            }
        } else if (tag is Grid && toRemoveSpockPaths != null) {
            if (!toRemoveSpockPaths.contains(tag)) {
                toRemove.add(it)
            }
        } else if (tag is Fence && toRemoveFences != null) {
            if (!toRemoveFences.contains(tag)) {
                toRemove.add(it)
            }
        } else if (tag is SpockFenceInfo && toRemoveSpockFenceList != null) {
            if (!toRemoveSpockFenceList.contains(tag)) {
                toRemove.add(it)
            }
        } else if (tag is BikeParkingInfo && toRemoveParkingAreas != null) {
            if (!toRemoveParkingAreas.contains(tag)) {
                toRemove.add(it)
            }
        }
    }

    bicycles?.forEach {
        if (oldMarkerData.contains(it))
            return@forEach
        val option =
          bikeMarkerFactory.buildMarker(
            it, false, null, null, true, false,
            null, null)
        midMap.addMarker(option, mapStatusConsumer)
    }
    mpls?.forEach {
        if (oldMarkerData.contains(it))
            return@forEach
        val option =
          mplMarkerFactory.buildMarker(
            it, false, null, null, false,
            false, null, null)
        midMap.addMarker(option, mapStatusConsumer)
    }
    rps?.forEach {
        if (oldMarkerData.contains(it))
            return@forEach
        val option =
          markerFactoryFor(it).buildMarker(
            it, false, null, null, false, false, null, null)
        midMap.addMarker(option, mapStatusConsumer)
    }
    nofences?.forEach {
        if (oldMarkerData.contains(it))
            return@forEach
        val markerFactory = markerFactoryFor(it)
        val option =
          markerFactory.buildMarker(it, false, null, null, false, false, null, null)
        midMap.addMarker(option, mapStatusConsumer)
    }
    // Only newly added fences take part. With no-parking open, the first of them gets the fence
    // description title and the nearest_fence_marker title, after any current nearest bike or
    // fence marker is rebuilt without info and loses its title.
    noFenceBikes?.run {
        // the first newly added fence becomes the nearest fence when no-parking is on
        data.filter { !oldMarkerData.contains(it) }.forEachIndexed { index, it ->
            if (index == 0 && isOpenNoParking) {
                findMarkerByTag("nearest_bike_marker")?.also { oldBikeMarker ->
                    updateMarkerContent(oldBikeMarker, null)
                }
                findMarkerByTag("nearest_fence_marker")?.also { oldFenceMarker ->
                    updateMarkerContent(oldFenceMarker, null)
                }
                val markerFactory = markerFactoryFor(it)
                val fenceDesc = appResources.getString(R.string.zallerex_fence_infowindow_desc)!!
                val title = MarkerInfo(fenceDesc)
                val option = markerFactory.buildMarker(it, false, null, title, false, false, null, null)
                midMap.addMarker(option, mapStatusConsumer)
                  .setTitle("nearest_fence_marker")
                  .refresh()
            } else {
                val markerFactory = markerFactoryFor(it)
                val option = markerFactory.buildMarker(it, false, null, null, false, false, null, null)
                midMap.addMarker(option, mapStatusConsumer)
            }
        }
    }
    spockFenceList?.forEach {
        if (oldMarkerData.contains(it))
            return@forEach
        val markerFactory = markerFactoryFor(it)
        val option = markerFactory.buildMarker(it, false, null, null, false, false, null, null)
        midMap.addMarker(option, mapStatusConsumer)
    }
    parkingAreas?.forEach {
        if (oldMarkerData.contains(it))
            return@forEach
        val markerFactory = markerFactoryFor(it)
        val option = markerFactory.buildMarker(it, false, null, null, false, false, null, null)
        midMap.addMarker(option, mapStatusConsumer)
    }
    fences?.forEach {
        if (oldMarkerData.contains(it))
            return@forEach
        val markerFactory = markerFactoryFor(it)
        val option = markerFactory.buildMarker(it, false, null, null, false, false, null, null)
        midMap.addMarker(option, mapStatusConsumer)
    }
    spockPaths?.forEach {
        if (oldMarkerData.contains(it))
            return@forEach
        val markerFactory = markerFactoryFor(it)
        val option = markerFactory.buildMarker(it, false, null, null, false, false, null, null)
        midMap.addMarker(option, mapStatusConsumer)
    }

    // markers missing from the given lists are removed now or after a short delay
    pendingCleanup = Runnable {
        toRemove.forEach {
            it.remove()
        }
        setPendingCleanup(null)
    }

    if (immediate) {
        pendingCleanup!!.run()
    } else
        MainThread.postOnMainThreadDelayed(pendingCleanup!!, 500L)
  }

  fun zoomToBounds(topLeft: Location, bottomRight: Location, center: Location) {
    // Uses a fixed padding of 20 and 20.
    midMap.fitBoundsWithPadding(topLeft, bottomRight, 20, 20)
  }

  fun setNoNearbyVisible(visible: Boolean) {
    setVisibleOrGone(ui.noNearby, visible)
  }

  /**
   * The lambda passes only while no marker is found for nearest_fence_marker, so an open nearest
   * fence keeps priority. The consumer then gives the bike's marker the nearest_bike_marker title
   * and rebuilds its option.
   */
  fun highlightNearest(nearest: BikeInfo, highlight: Boolean) {
    io.reactivex.v.a(Pair(nearest, highlight))
      .a(io.reactivex.functions.q { findMarkerByTag("nearest_fence_marker") == null })
      .b(Consumer<Pair<BikeInfo, Boolean>> {
        midMap.findMarkerByTag(it.first)?.let {
          it.setTitle("nearest_bike_marker")
          it.setOption(bikeMarkerFactory.buildMarker(nearest, false, null, null,
            false, false, null, null))
        }
      })
  }

  /**
   * Looks the string up with findMarkerById; the titles set elsewhere are the strings later passed
   * here.
   */
  fun findMarkerByTag(tag: String): MapOverlay? {
    return midMap.findMarkerById(tag)
  }

  /**
   * Rebuilds the marker with the given info, or with none when it is null, and always clears its
   * title. A tag that is not a NearbyItem keeps its option and only loses the title.
   */
  private fun updateMarkerContent(marker: MapOverlay, markerInfo: MarkerInfo?) {
    val tag = marker.tag
    if (tag is BikeInfo) {
      marker.setOption(bikeMarkerFactory.buildMarker(tag, false, null,
        markerInfo, false, false, null, null))
    } else if (tag is NearbyItem) {
      val markerFactory = markerFactoryFor(tag)
      marker.setOption(
          markerFactory.buildMarker(tag, false, null,
          markerInfo, false, false, null, null))
    }
    marker.setTitle(null)
  }

  private fun routeDistance(routeOption: RouteOption, hadTransport: Boolean): Int {
    // Integer division: with transport the duration is kept, without it it is halved, so 601 s
    // gives 300.
    return routeOption.durationInSeconds / if (hadTransport) 1 else 2
  }

}
