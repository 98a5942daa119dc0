/*
 * Presents a map inside a FrameLayout, passes activity lifecycle stages to it, and drives marker
 * loading, selection and route display through the MarkerState and MarkerStateHolder state trees.
 * The constructor builds the mapper and map from one implementation type and registers a ready
 * listener. When the map is ready, that listener installs the location and status listeners, runs
 * onReady, and calls observeState to subscribe to the loaded, selected and loading trees. Callers
 * feed it through dispatchAction, which writes those trees, and the observers respond by
 * refreshing markers, reverse-geocoding the loading location, or planning and fitting a route in
 * onMarkerSelected.
 */
package com.zallerex.mobikeapp.mocar.ui.map

import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.zallerex.android.app.ActivityState
import com.zallerex.android.app.LifecycleStage
import com.zallerex.android.appResources
import com.zallerex.android.os.MainThread
import com.zallerex.android.screenDensity
import com.zallerex.infrastructure.animation.PinLoadingParent
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.location.boundingBox
import com.zallerex.infrastructure.location.pathLength
import com.zallerex.infrastructure.location.projectBounds
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MapLocationListener
import com.zallerex.infrastructure.map.MapOverlay
import com.zallerex.infrastructure.map.MapStateListener
import com.zallerex.infrastructure.map.MarkerOption2
import com.zallerex.infrastructure.map.MidMap
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.infrastructure.map.RouteOption
import com.zallerex.infrastructure.map.ReadyListener
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.mocar.ui.map.markerFractory.MarkerFactory
import com.zallerex.mobikeapp.ui.bikecommon.MapHolder
import com.zallerex.mobikeapp.ui.mapcommon.MarkerInfo
import com.zallerex.mobikeapp.ui.mapcommon.MarkerStateHolder
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.rxjava.observeMain
import com.zallerex.statetree.StateTreeChange
import com.zallerex.statetree.StateTrees
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.Collections

/**
 * The presenter owns the map it creates. A null zoomThreshold turns off the zoom-crossing reverse
 * geocode in onOptionsChanged, viewport supplies the vertical bounds and bottom padding used by
 * fitRoute, and a null markerListener makes marker clicks use the clicked overlay's own option.
 */
class MidMapPresenter(
        private val activity: ModalHost,
        private val mapLayer: FrameLayout,
        private val pinView: PinLoadingParent, savedInstanceState: Bundle?,
        private val onReady: Runnable?,
        private val viewport: ActionSource,
        private val markerListener: MapMarkerCallback?,
        private val statusListener: MapStateListener?,
        private val idleListener: MapIdleListener?,
        private val markerFactoryAdapter: MarkerFactory,
        private val zoomThreshold: Float? = null) : SplashConfigProvider {

    /**
     * Holds the removal of obsolete markers prepared by refreshMarkers. pendingCallbackRun runs
     * and clears it, so onMarkerSelected drops stale markers before it changes any selection.
     */
    private var pendingCallback: Runnable? = null

    private val mapState = MarkerState()
    private val defaultMapZoom: Float = 18f
    /**
     * The zoom last reported by onOptionsChanged, so that a new status can be compared with the
     * previous one when checking for a threshold crossing.
     */
    private var currentZoom = defaultMapZoom
    private val mapFactory: MidMapper
    private val midMap: MidMap
    private val markerStateHolder: MarkerStateHolder
    @JvmField
    val mapView: View
    private val mapHost: Any

    /**
     * Click handler given to addMarker, but only for markers whose option is selectable.
     */
    private val markerSubscriber: Consumer<MapOverlay>
    /**
     * Changes of markerStateHolder.loading. They are only consumed once observeState subscribes.
     */
    private val markerStates: Observable<StateTreeChange<MarkerStateHolder.MarkerLoading>>


    fun getMapState(): MarkerState = mapState

    fun getCenterLocation(): Location {
        return midMap.currentStatus().center
    }

    init {
        val initialLocation = currentLocation()
        // The mapper used for route planning and the map are created from the same implementation
        // type, chosen from the starting location and Google Play services availability.
        val impl: ImplementationType = ImplementationType.fromLocationAndGooglePlayServiceAvailability(initialLocation)
        mapFactory = MidMapper.create(impl)
        midMap = MidMap.create(activity.lifecycleProvider.activity, impl, MidMapStatus(initialLocation, defaultMapZoom))
        markerStateHolder = MarkerStateHolder(activity.imageLoaderProvider, pinView, midMap)
        val midMapController: MidMap = midMap
        val rawMapView: View = midMapController.view
        mapView = rawMapView
        // Index 0 places the map view below every other child of mapLayer.
        mapLayer.addView(rawMapView, 0)
        mapHost = midMap

        activity.lifecycleProvider.lifecycleStage.subscribe { stage: LifecycleStage? ->
            when (stage) {
                is LifecycleStage.ResumeStage -> midMap.onResume()
                is LifecycleStage.PauseStage -> midMap.onPause()
                is LifecycleStage.StopStage -> midMap.onStop()
                is LifecycleStage.DestroyStage -> midMap.onDestroy()
                is LifecycleStage.StartStage -> midMap.onStart()
            }
        }

        activity.lifecycleProvider.lifecycleEvents.subscribe { event: ActivityState ->
            when (event) {
                is ActivityState.Idle -> midMap.onLowMemory()
                is ActivityState.Saved -> midMap.restoreState(event.outBundle)
                else -> Unit
            }
        }

        // The saved bundle reaches the SDK before the ready listener is set. Everything that needs
        // a loaded map waits for onReady.
        midMap.initSdk(savedInstanceState)
        midMap.setReadyListener(object : ReadyListener {
            override fun onReady() {
                showMyLocation(false)
                // Every location the provider emits while the activity is started moves the camera
                // there.
                LocationServices.locationProvider.observeLocationWhileStarted(activity.lifecycleProvider, 10000) {
                    midMap.moveToLocation(it)
                }
                midMap.setLocationListener(object : MapLocationListener {
                    override fun onLocationChanged(location: Location?) {
                        val mapState = getMapState()
                        // The selected state is refreshed only when a selection exists and
                        // tracking is enabled, while idleListener is told on every location
                        // change.
                        if (mapState.selectedState.hasData()) {
                            if (getMapState().trackingEnabled) {
                                getMapState().selectedState.refreshParent()
                            }
                        }
                        idleListener?.onIdle()
                    }
                })
                midMap.setStateListener(object : MapStateListener {
                    override fun onVisibilityChanged(visibility: Boolean) {
                        statusListener?.onVisibilityChanged(visibility)
                    }

                    override fun onOptionsChanged(status: MidMapStatus) {
                        // While the idle state has data and nothing is selected, it is rewritten
                        // with the new camera centre and keeps its previous userAction flag.
                        if (markerStateHolder.idle.hasData() && !getMapState().selectedState.hasData()) {
                            markerStateHolder.idle.setData(MarkerStateHolder.MarkerIdle(
                                    status.center, markerStateHolder.idle.getNonNullData().userAction))
                        }
                        zoomThreshold?.let { threshold ->
                            if (currentZoom >= threshold && status.zoom < threshold ||
                                    currentZoom <= threshold && status.zoom > threshold) {
                                MidMapper.create(ImplementationType.BAIDU)
                                        .reverseGeocode(getCurrentLocation()
                                                ?: LocationServices.locationProvider.locationStream.getValue()!!)
                                        .subscribe(
                                                Consumer { result ->
                                                    val loc = result.location
                                                    // The result's countryCode picks the coordinate type
                                                    // stored with the geocoded location, and the same
                                                    // rule is repeated at every geocode below.
                                                    val coordType = if (loc.countryCode == "0") CoordinateType.GCJ02 else CoordinateType.WGS84
                                                    getMapState().loadingState.setData(MarkerState.MarkerLoading(loc.copy(coordinateType = coordType), status.zoom))
                                                },
                                                Consumer { showToast("网络错误") }
                                        )
                            }
                        }
                        // Updated only after the crossing check, so the check always sees the
                        // previous zoom.
                        currentZoom = status.zoom
                        statusListener?.onOptionsChanged(status)
                    }
                })
                // The caller's onReady runs before observeState seeds loadingState and subscribes
                // the observers.
                this@MidMapPresenter.onReady?.run()
                observeState()
            }
        })

        markerStates = markerStateHolder.loading.observeChanges()
        // Resolves the clicked marker's option, through markerListener when one is set, and then
        // selects it. If a selection exists, it is replaced only when the data differs, so
        // clicking the selected marker does nothing. With no selection, one is created only once
        // markers have been added.
        markerSubscriber = Consumer { overlay ->
            val onOptionLoaded: (MarkerOption2) -> Unit = { markerOption ->
                if (getMapState().selectedState.hasData()) {
                    if (markerOption.data != getMapState().selectedState.getNonNullData().markerOption.data) {
                        getMapState().selectedState.setData(MarkerState.MarkerSeleted(markerOption, getMapState().addedState.getNonNullData()))
                    }
                } else if (getMapState().addedState.hasData()) {
                    getMapState().selectedState.setData(MarkerState.MarkerSeleted(markerOption, getMapState().addedState.getNonNullData()))
                }
            }
            val listener = markerListener
            if (listener != null) {
                listener.loadMarkerAsync(overlay.option.data, onOptionLoaded)
            } else {
                onOptionLoaded(overlay.option)
            }
        }
    }

    fun setPadding(top: Int, bottom: Int) {
        midMap.setPadding(top, bottom)
    }

    /**
     * Shows the user's location icon on the map.
     */
    fun showMyLocation(userAction: Boolean) {
        // The drawable must be a BitmapDrawable, or the cast throws.
        val locationIcon = appResources.getDrawable(R.drawable.common_map_my_location) as BitmapDrawable
        val bitmap = locationIcon.bitmap!!
        midMap.setMyLocationIcon(bitmap, MidMap.MY_LOCATION_MODE)
    }

    fun updateLocationState(userAction: Boolean) {
        // The idle state moves to the camera centre only while a loading state exists.
        if (markerStateHolder.loading.hasData()) {
            markerStateHolder.idle.setData(MarkerStateHolder.MarkerIdle(getCenterLocation(), userAction))
        }
    }

    fun getCurrentLocation(): Location? {
        val result = markerStateHolder.loading.getData()
        return result?.location
    }

    /**
     * A user action puts the idle state at the camera centre with userAction false. Otherwise the
     * hidden state is set to the state-tree root.
     */
    fun setLoadingState(userAction: Boolean) {
        if (userAction) {
            markerStateHolder.idle.setData(MarkerStateHolder.MarkerIdle(getCenterLocation(), false))
        } else {
            markerStateHolder.hidden.setData(StateTrees.root)
        }
    }

    /**
     * Minutes are rounded up, and distances over 1000 are passed divided by 1000 as a float. For
     * example, eta 125 and distance 800 give arguments 3 and 800 to the near title, while distance
     * 2500 gives 3 and 2.5 to the far title.
     */
    private fun formatEtaTitle(eta: Int, distance: Int): String {
        val title = if (distance <= 1000) {
            appResources.getString(R.string.zallerex_home_marker_title,
                    *arrayOf<Any>(Math.ceil(eta * 1.0 / 60).toInt(), distance))!!
        } else {
            appResources.getString(R.string.zallerex_home_marker_title_far,
                    *arrayOf<Any>(Math.ceil(eta * 1.0 / 60).toInt(), distance / 1000f))!!
        }
        return title
    }

    /**
     * Handles both selecting and deselecting. It returns early when the factory has no marker for
     * the data, which must be a NearbyItem. Selecting saves the camera, plans a route from
     * pinPosition to the marker and fits it. Deselecting cancels the route, restores the marker
     * option and animates back to the saved camera.
     */
    fun onMarkerSelected(userAction: Boolean, data: MapHolder, markerOption: MarkerOption2, pinPosition: Location) {
        pendingCallbackRun()
        val demands = markerOption.data as NearbyItem
        val createMarker = markerFactoryAdapter::createMarker
        val marker = createMarker(demands) ?: return

        // On selection this sets the previously selected marker to its plain factory option, and
        // on deselection it restores the stored selectedMarker option.
        updateSelectedMarker(userAction == false)

        if (userAction) {
            // The camera status saved here is restored when the marker is deselected.
            mapState.map = midMap.currentStatus()
            // A request already exists for this holder, so only the stored fit is rerun and no new
            // route is planned.
            if (data.disposable != null) {
                data.cleanupTask?.run()
                return
            }

            val destination = markerOption.location
            if (markerStateHolder.loading.hasData()) {
                markerStateHolder.pinned.setData(MarkerStateHolder.MarkerPinned(pinPosition))
            }
            // Planning errors become an empty route with distance 0. Its path is never drawn, but
            // the fit still frames the pin and destination.
            data.disposable = mapFactory.planRoute(mapState.isWalkingRoute, pinPosition, destination)
                    .onErrorReturn(Function<Throwable, RouteOption> { _ ->
                        RouteOption(0, 0, Collections.emptyList<Location>())
                    })
                    .subscribe(Consumer { route ->
                        // Trivially short paths, and long ones when isWalkingRoute is set, are not drawn
                        val path: List<Location> = if (!(pathLength(route.path) < 10) &&
                                (!getMapState().isWalkingRoute || route.distance <= 5000)) {
                            route.path
                        } else {
                            Collections.emptyList()
                        }
                        // The box always includes the destination and the pin, so an empty path
                        // still frames both ends.
                        val (southWest, northEast) = boundingBox(listOf(path, listOf(destination, pinPosition)).flatten())
                        val markerHeight = marker.totalHeight
                        // Stored so that a repeated selection can refit without planning again.
                        data.cleanupTask = Runnable {
                            fitRoute(southWest, northEast, destination, markerHeight, pinPosition, markerStateHolder.pinHeight)
                        }
                        data.cleanupTask!!.run()
                        if (!path.isEmpty()) {
                            data.layer = midMap.drawRoute(route)
                            data.overlay = route
                        }
                        // The marker gets an ETA title built from the route. If it is not on the
                        // map, it is added without a click handler.
                        if (path.isNotEmpty()) {
                            val duration = route.durationInSeconds
                            val option = marker.create(markerOption.data, true,
                                    markerInfo = MarkerInfo(formatEtaTitle(duration, route.distance),
                                            backgroundRes = R.drawable.home_marker_title_bg))
                            val overlay = midMap.findMarker(option.data)
                            if (overlay == null) {
                                midMap.addMarker(option, null)
                            } else {
                                overlay.setOption(option)
                            }
                        }
                    })
        } else {
            if (markerStateHolder.loading.hasData()) {
                markerStateHolder.idle.setData(MarkerStateHolder.MarkerIdle(pinPosition, false))
            }
            // Cancels any route request still running and removes the drawn route layer.
            data.disposable?.dispose()
            data.layer?.view?.remove()
            val selectedData = markerOption.data
            // The marker that matches mapState.selectedMarker gets back its stored option, and any
            // other marker gets the factory default.
            if (selectedData == mapState.selectedMarker?.data) {
                midMap.findMarker(markerOption.data)?.setOption(mapState.selectedMarker!!)
            } else {
                midMap.findMarker(markerOption.data)?.setOption(marker.create(markerOption.data))
            }
            mapState.map?.let { midMap.animateTo(it) }
        }
    }

    /**
     * The callback is cleared after it runs, so each prepared removal happens at most once through
     * this method.
     */
    fun pendingCallbackRun() {
        pendingCallback?.run()
        pendingCallback = null
    }

    /**
     * Does nothing when there is no selectedMarker or the factory gives no marker. A true argument
     * restores the stored option, and false replaces it with the factory default.
     */
    fun updateSelectedMarker(userAction: Boolean) {
        val midStore = mapState.selectedMarker ?: return
        val marker = markerFactoryAdapter.createMarker(midStore.data as NearbyItem) ?: return
        val demands = midStore.data

        if (userAction) {
            midMap.findMarker(demands)?.setOption(midStore)
        } else {
            midMap.findMarker(demands)?.setOption(marker.create(demands))
        }
    }

    /**
     * A null overlay does nothing, and with userAction false only the position changes. When the
     * selection holds a route, the option carries that route's ETA title. If the factory returns
     * null, the return leaves the whole method and also skips setPosition.
     */
    @Synchronized
    fun updateMarker(overlay: MapOverlay?, data: NearbyItem, userAction: Boolean = true) {
        overlay?.let {
            if (userAction) {
                val marker = markerFactoryAdapter.createMarker(data) ?: return
                var opt = marker.create(data)
                val overlaySelected = mapState.selectedState
                if (overlaySelected.hasData()) {
                    val loading = overlaySelected.getNonNullData().overlay
                    if (loading != null) {
                        val duration = loading.durationInSeconds
                        opt = marker.create(data, true,
                                markerInfo = MarkerInfo(formatEtaTitle(duration, loading.distance),
                                        backgroundRes = R.drawable.home_marker_title_bg))
                    }
                }
                it.setOption(opt)
            }
            it.setPosition(data.location)
        }
    }

    /**
     * Does nothing until the map is loaded. The camera moves only when the centre differs, but the
     * reverse geocode always runs and stores zoom 18 in loadingState, whatever resetZoom is.
     */
    fun moveCamera(center: Location, animate: Boolean = true, resetZoom: Boolean = true) {
        if (midMap.isMapLoaded()) {
            if (center != midMap.currentStatus().center) {
                if (animate) {
                    midMap.animateTo(MidMapStatus(center, if (resetZoom) defaultMapZoom else midMap.currentStatus().zoom))
                } else {
                    midMap.moveTo(MidMapStatus(center, if (resetZoom) defaultMapZoom else midMap.currentStatus().zoom))
                }
            }
            MidMapper.create(ImplementationType.BAIDU)
                    .reverseGeocode(center)
                    .subscribe(Consumer { bean ->
                        val loc = bean.location
                        val coordinateType = if (loc.countryCode == "0") CoordinateType.GCJ02 else CoordinateType.WGS84
                        getMapState().loadingState.setData(MarkerState.MarkerLoading(loc.copy(coordinateType = coordinateType), defaultMapZoom))
                    },
                            Consumer { showToast("网络错误") })
        }
    }

    /**
     * Fits the route bounds into the visible map area, leaving extra room at the top
     * when the destination or the pin lies in the upper part of the bounds.
     */
    private fun fitRoute(origin: Location, dest: Location, from: Location, rightBounds: Int, to: Location, leftBounds: Int) {
        val mapConfig = viewport.action
        // 24 dp rounded to the nearest pixel, for example 72.5 becomes 72 at density 3.
        val horizontalPadding = (screenDensity * 24 + 0.5f).toInt()
        val verticalPadding = (screenDensity * 24 + 0.5f).toInt()
        // A latitude a quarter of the way from the south-west corner to the north-east corner, for
        // example 30.25 for corners at 30 and 31.
        val middleLat = origin.latitude * 0.75 + dest.latitude * 0.25
        val rightPadding: Int
        // The destination above that latitude reserves the marker height at the top. Otherwise the
        // pin above it reserves the pin height. Otherwise nothing is reserved.
        when {
            from.latitude > middleLat -> {
                rightPadding = rightBounds
            }
            to.latitude > middleLat -> {
                rightPadding = leftBounds
            }
            else -> {
                rightPadding = 0
            }
        }
        val bounds = projectBounds(
                Point(mapView.width, mapView.height - mapConfig.paddingBottom),
                Rect(horizontalPadding, mapConfig.startY + verticalPadding + rightPadding, mapView.width - horizontalPadding, mapConfig.endY - verticalPadding),
                origin, dest)
        // Zero padding is passed because projectBounds already worked the padding into the bounds.
        midMap.zoomToBounds(bounds.first, bounds.second, 0, 0)
    }

    fun setPendingCallback(callback: Runnable?) {
        pendingCallback = callback
    }

    /**
     * Diffs the map by data against the options. New data is added, and markers whose data is gone
     * are removed at once when update is true, or else 500 ms later on the main thread unless
     * pendingCallbackRun runs first. Markers whose data stays are not given the new option. update
     * defaults to the refreshing flag as it is when the method is called.
     */
    fun refreshMarkers(update: Boolean = mapState.refreshing, markerOptions: List<MarkerOption2>) {
        val obsoleteMarkers = mutableListOf<MapOverlay>()

        val newIds = markerOptions.map { it.data }.toSet()
        val existingIds = midMap.markers().map { it.tag }.toSet()

        for (marker in midMap.markers()) {
            if (marker.tag !in newIds) {
                obsoleteMarkers.add(marker)
            }
        }

        for (marker in markerOptions) {
            if (marker.data !in existingIds) {
                midMap.addMarker(marker, if (marker.canSelected) markerSubscriber else null)
            }
        }

        pendingCallback = Runnable {
            for (marker in obsoleteMarkers) {
                marker.remove()
            }
            setPendingCallback(null)
        }

        if (update) pendingCallback!!.run()
        else MainThread.postOnMainThreadDelayed(pendingCallback!!, 500L)

        // After the diff, the stored selected marker option is put back and lastMarker is
        // refreshed.
        updateSelectedMarker(true)
        mapState.lastMarker?.let { clearMarker(it.data) }
    }

    fun getMarker(data: Any): MapOverlay? {
        return midMap.findMarker(data)
    }

    fun getMarkers(): Iterable<MapOverlay> {
        return midMap.markers()
    }

    fun recenterMap(animated: Boolean) {
        // An animated recenter only hides the location icon. Otherwise the icon is shown and the
        // camera jumps to the latest provider location, if one exists.
        if (animated) {
            midMap.hideMyLocation()
        } else {
            showMyLocation(false)
            LocationServices.locationProvider.locationStream.getValue()?.let { midMap.moveToLocation(it) }
        }
    }

    fun clearMarker(data: Any) {
        midMap.findMarker(data)?.refresh()
    }

    /**
     * Seeds loadingState with the current location and map zoom, which the Loaded action later
     * reads through getNonNullData. It then subscribes to the loaded, selected and loading trees.
     */
    fun observeState() {
        val viewportZoomLocation = mapState.loadingState
        val initialLoc = currentLocation()
        val initialZoom = midMap.currentStatus().zoom
        viewportZoomLocation.setData(MarkerState.MarkerLoading(initialLoc, initialZoom))

        mapState.loadedState.observeChanges().observeMain().subscribe { markerLoaded ->
            val (isLoaded, data, previous) = markerLoaded

            // A load refreshes the markers and then sets addedState, so later Loaded actions that
            // carry options go straight to refreshMarkers.
            if (isLoaded) {
                if (getMapState().enabled) {
                    updateLocationState(true)
                    setLoadingState(true)
                }
                refreshMarkers(markerOptions = data!!.markerOptions)
                getMapState().addedState.setData(MarkerState.MarkerAdded(data))
            } else if (getMapState().enabled) {
                setLoadingState(true)
                updateLocationState(true)
            }
        }

        mapState.selectedState.observeChanges().subscribe { markerSelected ->
            val (isSelected, selectedData, previous) = markerSelected
            val marker = selectedData as MapHolder
            val option = selectedData.markerOption
            // The pin falls back from the state's location, to the current loading location, to
            // the current device location.
            val pinLocation = getMapState().location ?: getCurrentLocation() ?: currentLocation()
            onMarkerSelected(isSelected, marker, option, pinLocation)
        }

        markerStates.subscribe { markerState ->
            val (isVisible, loadingState, previous) = markerState

            // With a loading state already present, the new location is geocoded only if it moved
            // more than refreshDistance, and the result is dropped while a marker is selected.
            // Without one, it is always geocoded.
            if (isVisible) {
                if (getMapState().loadingState.hasData()) {
                    if (loadingState!!.location.distance(getMapState().loadingState.getNonNullData().location) > getMapState().refreshDistance) {
                        MidMapper.create(ImplementationType.BAIDU)
                                .reverseGeocode(loadingState!!.location)
                                .subscribe(Consumer { result ->
                                            val loc = result.location
                                            val coordType = if (loc.countryCode == "0") CoordinateType.GCJ02 else CoordinateType.WGS84
                                            if (!getMapState().selectedState.hasData()) {
                                                getMapState().loadingState.setData(MarkerState.MarkerLoading(loc.copy(coordinateType = coordType), midMap.currentStatus().zoom))
                                            }
                                        },
                                        Consumer { showToast("网络错误") })
                    }
                } else {
                    MidMapper.create(ImplementationType.BAIDU)
                            .reverseGeocode(loadingState!!.location)
                            .subscribe(Consumer { result ->
                                        val loc = result.location
                                        val coordType = if (loc.countryCode == "0") CoordinateType.GCJ02 else CoordinateType.WGS84
                                        getMapState().loadingState.setData(MarkerState.MarkerLoading(loc.copy(coordinateType = coordType), midMap.currentStatus().zoom))
                                    },
                                    Consumer { showToast("网络错误") })
                }
            }
        }
    }

    /**
     * The entry point for map actions. An action whose class does not match its type is ignored
     * through the safe casts.
     */
    fun dispatchAction(action: MapAction) {
        when (action.type) {
            ActionType.Loading -> {
                val loading = action as? LoadingAction
                if (loading != null) {
                    val zoomLocation = mapState.loadingState
                    // An action without a location loads around the camera centre.
                    val location = loading.location ?: getCenterLocation()
                    val zoom = midMap.currentStatus().zoom
                    zoomLocation.setData(MarkerState.MarkerLoading(location, zoom))
                }
            }
            ActionType.Loaded -> {
                val loaded = action as? LoadedAction
                if (loaded != null) {
                    // Once markers have been added, options are applied directly. Otherwise
                    // loadedState is emitted with the given options or the options of the markers
                    // now on the map, paired with the current loading state.
                    if (mapState.addedState.hasData() && loaded.markerOptions != null) {
                        refreshMarkers(markerOptions = loaded.markerOptions!!)
                    } else {
                        val markers = loaded.markerOptions ?: midMap.markers().map { it.option }
                        mapState.loadedState.setData(MarkerState.MarkerLoaded(markers, mapState.loadingState.getNonNullData()))
                    }
                }
            }
            ActionType.seleted -> {
                val selected = action as? MarkerSeletedAction
                // Needs markers to have been added, and the marker for selected.dest must be on
                // the map, or the non-null assertion throws.
                if (selected != null && mapState.addedState.hasData()) {
                    mapState.selectedState.setData(MarkerState.MarkerSeleted(
                            midMap.findMarker(selected.dest)!!.option, mapState.addedState.getNonNullData()))
                }
            }
            else -> Unit
        }
    }

}
