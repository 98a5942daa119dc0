/*
 * Shows an e-scooter unlock confirmation screen over a map of parking fences, and reports the
 * user's choice through a static callback that start stores. onCreate binds the layout, reads the
 * intent extras, builds the selection panel and the map layer, and then waits for the config
 * stream before tryStart begins loading; tryStart starts loading only once. startLoading wires the
 * location streams and creates the ParkingFenceController. Each fence list from that controller
 * redraws the map and may pick a fence around moveToLocation. The confirm button calls onConfirm,
 * and back, home-up and the gray button call onCancel; each then clears the callback and finishes.
 */
package com.zallerex.mobikeapp.escooter.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.os.SystemClock
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.zallerex.android.appContext
import com.zallerex.android.getPositionRelativeTo
import com.zallerex.android.graphics.roundedRect
import com.zallerex.android.screenDensity
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.BaseImageView
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.boundsAround
import com.zallerex.infrastructure.location.LocationServices.locationProvider
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.infrastructure.map.fragment.MidMapFragment
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.api.escooterRidingApi
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.car.common.ui.AddressSearchActivity
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.mobikeapp.data.NearbyInfo
import com.zallerex.mobikeapp.data.OperationConfig
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.data.SpockFenceInfo
import com.zallerex.mobikeapp.data.UnlockInfo
import com.zallerex.mobikeapp.databinding.ActivityEscooterUnlockConfirmBinding
import com.zallerex.mobikeapp.ebike.util.EBikeDisplayUtils
import com.zallerex.mobikeapp.escooter.logic.ParkingFenceController
import com.zallerex.mobikeapp.escooter.viewmodel.EScooterMainViewModel
import com.zallerex.mobikeapp.escooter.viewmodel.EScooterParkingAreaMakerSelectType
import com.zallerex.mobikeapp.escooter.viewmodel.ParkingAreaMarkerSelected
import com.zallerex.mobikeapp.event.EventTracker
import com.zallerex.mobikeapp.model.event.PoiLocation
import com.zallerex.mobikeapp.ui.ZallerexButton
import com.zallerex.mobikeapp.ui.bikecommon.BikeCommonViewModel
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearby
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyFlag
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyRequest
import com.zallerex.mobikeapp.ui.bikecommon.ParkAreaAwardSelectionPanel
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbySelected
import com.zallerex.mobikeapp.ui.bikecommon.mid.AbstractLocationTracker
import com.zallerex.mobikeapp.ui.bikecommon.mid.BikeCommonMapContractLegacy
import com.zallerex.mobikeapp.ui.bikecommon.mid.NearbyMarkerLayer
import com.zallerex.mobikeapp.ui.bikecommon.mid.RangeProvider
import com.zallerex.mobikeapp.ui.bikecommon.mid.MarkerClickCallback
import com.zallerex.mobikeapp.ui.bikecommon.mid.Toggleable
import com.zallerex.mobikeapp.ui.bikecommon.mid.ViewportRange
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.animateTranslationAndAlpha
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.plusAssign
import com.zallerex.rxjava.value
import com.zallerex.statetree.StateTrees.root
import com.zallerex.theme.ThemeColors

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

import org.snailya.kotlinparsergenerator.d

import timber.log.Timber

class EScooterUnlockConfirmPage : ZallerexActivity(), BikeCommonMapContractLegacy {
    companion object {

        /**
         * Shared by every instance. start sets it, and the confirm and back paths null it after
         * one call. A search relaunch passes the same value back into start.
         */
        var callback: ConfirmCallback? = null

        /**
         * Does nothing when context is null. The callback is stored before the activity starts, so
         * the launched or re-delivered instance sees it.
         */
        fun start(context: Context?, info: UnlockInfo? = null, type: Int?, confirmCallback: ConfirmCallback?, location: Location? = null) {
            if (context != null) {
                callback = confirmCallback
                Intent(context, EScooterUnlockConfirmPage::class.java).apply {
                    putExtra("info", info)
                    putExtra("pageType", type)
                    putExtra("moveToLocation", location)
                    context.startActivity(this)
                }
            }
        }
    }
    /**
     * The confirm button calls onConfirm, and onBackPressed calls onCancel; the gray button and
     * the home-up item both go through onBackPressed.
     */
    interface ConfirmCallback {
        fun onConfirm()

        fun onCancel()
    }

    /**
     * Bound in onCreate before any view lookup. Its mapLayer and parkAreaSelection are
     * force-unwrapped in initMap and initViews.
     */
    private lateinit var ui: ActivityEscooterUnlockConfirmBinding

    /**
     * Built in initMap during onCreate. The listeners, onNewIntent and startLoading all read it,
     * so none of them may run before initViews.
     */
    lateinit var map: NearbyMarkerLayer

    override val bubbleView: NearbyMarkerLayer get() = map

    lateinit var parkAreaSelectionPanel: ParkAreaAwardSelectionPanel

    lateinit var midGeoSearcher: MidMapper

    private var unlockInfo: UnlockInfo? = null

    /**
     * Location at the first fence load in startLoading. Later locations are measured against this
     * first value, not against the latest load.
     */
    private var startLocation: Location? = null

    /**
     * Null until startLoading, so the ?. calls made before then, such as the fetch in
     * handleIntent, do nothing.
     */
    var parkingLogic: ParkingFenceController? = null
        private set
    /**
     * Latest fence list, from the controller stream or from a nearby reload.
     * selectFenceAroundLocation uses it to compute the zoom bounds.
     */
    private var spockFences: List<SpockFenceInfo>? = null
    /**
     * - 0: init state or unselected state
     * - 1: selected and in fence
     * - 2: not found available fence
     * - 3: location is outside any city area
     */
    private var fenceState = 0
    /**
     * Set true once a non-empty list arrives while fenceState is 2 or 3, so that recovery runs
     * once. Reset when auto-selection around a location fails.
     */
    private var fenceAutoSelected = false
    /**
     * Read from the intent. The first fence list that arrives after it is set consumes it and sets
     * it back to null.
     */
    private var moveToLocation: Location? = null
    /**
     * ready is set when the config emits; started makes tryStart run startLoading at most once.
     */
    private var ready = false
    private var started = false
    /**
     * Centre of the last nearby request that was used as the reload reference. The first entered
     * request only records it.
     */
    private var nearbyLocation: Location? = null
    val viewModel = EScooterMainViewModel()
    override val bikeViewModel: BikeCommonViewModel get() = viewModel
    /**
     * Defaults to 1. Value 1 turns on fence display in onFeatureChanged and the no-parking panel
     * updates, and search results relaunch the page with 3.
     */
    private var pageType = 1

    /**
     * Never changed here, so tryStart waits only on ready.
     */
    private var layoutReady = true

    // fences are only redrawn from nearby reloads above this zoom level
    private val minFenceZoom = 17

    override val activityHost: ModalHost
        get() = activity as ModalHost

    /**
     * Registered with beforeDestroy in onCreate. It holds the panel subscription and the
     * fence-list subscription.
     */
    val compositeDisposable: CompositeDisposable = CompositeDisposable()

    /**
     * Passed to NearbyMarkerLayer in initMap. Taps on items that are not SpockFenceInfo are
     * ignored.
     */
    private val fenceSelectionListener: MarkerClickCallback = object : MarkerClickCallback {
        override fun onResult(item: Any) {
            if (item is SpockFenceInfo) {
                // A tapped fence is marked as "nearest" only when its id matches the fence closest
                // to the map centre. The current location is used when the centre is unknown.
                val nearestFence = map.findNearestSpockFence(map.selectedLocation ?: map.currentLocation())
                selectFence(item, nearestFence != null && nearestFence.id == item.id)
            }
        }
    }

    /**
     * Starts far in the past so the first auto-recentre check passes. For example, at
     * elapsedRealtime 5000 the gap is 105000, which is at least 60000. A user locate then holds
     * off auto-recentring for 60 s.
     */
    var lastLocateTime = -100000L

    /**
     * Receives map status and tracking events from the layer. Its own viewModel is the layer's
     * mapState, cast to the e-scooter type.
     */
    private val mapListener = object : AbstractLocationTracker(this) {
        val viewModel = mapState as EScooterMainViewModel

        // Limits the out-of-area toast to one per stretch of out-of-area positions. It resets once
        // the position is inside an area or nothing is selected.
        private var outOfCityToastShown = false

        // Returns the radius unchanged and ignores the data.
        override fun computeDistance(data: HomeNearby, radius: Double): Double = radius

        // Runs on each map status change. It shows fences only when pageType is 1, toggles the
        // locate button, asks for nearby fences, and then checks whether the selected point lies
        // in any area.
        override fun onFeatureChanged(status: MidMapStatus) {
            super.onFeatureChanged(status)
            map.showSpockFences(pageType == 1)
            val location = locationProvider.locationStream.value
            // The button shows when the map centre is at least 10 m from the last known location.
            // For example, a gap of 12 m shows it and a gap of 8 m hides it.
            animateLocateButton(location != null && location.distance(status.center) >= 10)
            // Passes moveToLocation, which is null again once the first fence list has consumed
            // it.
            parkingLogic?.fetchNearbyFences(moveToLocation)
            if (map.selectedLocation != null) {
                val nearestFence = parkingLogic?.findFenceAt(map.selectedLocation ?: map.currentLocation(), "1")
                // No fence at the selected point is treated as outside the city area. The toast
                // then shows, and when pageType is 1 the panel switches to the out-of-city panel
                // with an empty fence.
                if (nearestFence == null) {
                    if (!outOfCityToastShown) {
                        outOfCityToastShown = true
                        showToast(R.string.zallerex_ebike_location_out_of_city_area, Gravity.CENTER)
                        if (pageType == 1) {
                            viewModel.noParkingState.setData(ParkingAreaMarkerSelected(
                                    HomeNearbySelected(viewModel.nearbyTree.getNonNullData(), SpockFenceInfo.empty),
                                    EScooterParkingAreaMakerSelectType.OUT_OF_CITY_HOME_PANEL))
                        }
                    }

                } else {
                    outOfCityToastShown = false
                    if (pageType == 1) {
                        // The same call handleBack uses to leave the no-parking state.
                        viewModel.noParkingState.refreshParent()
                    }
                }
            } else {
                outOfCityToastShown = false
                if (pageType == 1) {
                    viewModel.noParkingState.refreshParent()
                }
            }


        }

        // Called when tracking is turned on. When the user does it, the time is recorded if home
        // root data exists, which suppresses the periodic auto-recentre for a minute, and the
        // locate button is shown.
        override fun setEnabled(byUser: Boolean) {
            super.setEnabled(byUser)

            if (byUser) {
                if (viewModel.homeRootTree.hasData()) {
                    lastLocateTime = SystemClock.elapsedRealtime()
                }
                animateLocateButton(true)
            }

        }

    }

    /**
     * The marker viewport runs from the top of the marker view to the y of map_viewport_end within
     * it. With no marker view the range is 0 to 0.
     */
    private val offsetProvider = object : RangeProvider {
        override fun getViewportRange(): ViewportRange {
            val container = map.markerView
            val viewport = if (container != null) {
                findViewById<View>(R.id.map_viewport_end).getPositionRelativeTo(container).y
            } else {
                0
            }
            return ViewportRange(0, viewport)
        }
    }

    /**
     * The map layer queries this on back. It first leaves the fence tree state when it has data,
     * then reports whether handleBack consumed the press.
     */
    private var backPressHandler: Toggleable = object : Toggleable {
        override fun isEnabled(): Boolean {
            if (viewModel.fenceTree.hasData()) {
                viewModel.fenceTree.refreshParent()
            }
            return handleBack()
        }
    }

    /**
     * Single.never neither emits nor errors, so a nearby request routed here stays pending. Fences
     * reach the map through the controller and the spockFence calls instead.
     */
    override fun requestNearby(data: HomeNearbyRequest): Single<NearbyInfo> {
        return Single.never<NearbyInfo>()
    }

    fun loadFences(data: HomeNearbyRequest, radius: Double, offset: Int, limit: Int): Single<List<SpockFenceInfo>> {
        return Single.never()
    }

    /**
     * The layout must be set before initData, because initViews looks up views and builds the map.
     * setupUnlockConfirm runs last because it reads the unlockInfo that initData fills.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = DataBindingUtil.setContentView(this, R.layout.activity_escooter_unlock_confirm)
        beforeDestroy(compositeDisposable)
        initData(savedInstanceState)
        setupUnlockConfirm()
    }


    override fun onResume() {
        super.onResume()
        EventTracker.trackPageView(FrontEnd.PageName.ESCOOTER_UNLOCK_CONFIRM_PAGE, pageType = FrontEnd.PageType.FULL_PAGE)
    }

    /**
     * Re-reads pageType and the target location from the new intent, moves the map, and refreshes
     * the card. unlockInfo is not re-read here, so the card keeps the earlier info.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
        setupUnlockConfirm()
    }

    private fun handleIntent(intent: Intent?) {
        // Falls back to 1 when the intent or the extra is missing.
        pageType = intent?.getIntExtra("pageType", 1) ?: 1
        if (intent?.getSerializableExtra("moveToLocation") is Location) {
            moveToLocation = intent?.getSerializableExtra("moveToLocation") as Location
        }
        if (moveToLocation != null) {
            moveToLocation?.let {
                map.moveMapTo(it)
            }
        }
        parkingLogic?.fetchNearbyFences(moveToLocation)
    }

    /**
     * Picks a fence for the requested location and records the result in fenceState. No area at
     * the point gives 3. A nearest fence under 1000 m away zooms to all fences and selects it as
     * nearest, giving 1; for example, 800 m selects and 1200 m gives 2 with a toast.
     */
    private fun selectFenceAroundLocation() {
        moveToLocation?.let {
            val nearbyParking = parkingLogic?.findFenceAt(it, "1")
            if (nearbyParking == null) {
                fenceState = 3
                fenceAutoSelected = false
            } else {
                val fence = map.findNearestSpockFence(it)
                if (fence != null && fence.location.distance(it) < 1000) {
                    spockFences?.also { fences ->
                        if (fences.isNotEmpty()) {
                            val points = fences.map { item -> item.location }
                            // Bounds enclosing every fence point around the target. The pair is
                            // passed to zoomToBounds as its two corners.
                            boundsAround(points, moveToLocation ?: map.selectedLocation ?: map.currentLocation())
                                    .also { range ->
                                        map.zoomToBounds(range.first, range.second)
                                    }
                        }
                    }
                    fenceState = 1
                    selectFence(fence, true)

                } else {
                    fenceState = 2
                    fenceAutoSelected = false
                    showToast(R.string.zallerex_ebike_nearby_not_found_parking)
                }
            }
        }

    }

    /**
     * Reads the extras, opens the education page on first use, and then builds the views.
     */
    private fun initData(savedInstanceState: Bundle?) {
        if (intent.getSerializableExtra("info") is UnlockInfo) {
            unlockInfo = intent.getSerializableExtra("info") as UnlockInfo
        }
        pageType = intent.getIntExtra("pageType", 1)
        if (intent?.getSerializableExtra("moveToLocation") is Location) {
            moveToLocation = intent?.getSerializableExtra("moveToLocation") as Location
        }
        // Defaults to false. It is set true right after the page launches, so the page opens only
        // while the stored flag is unset.
        val eduShown = PreferenceDefaultSubject("${appContext.packageName}_api", "escooter_riding_edu_show", false, d.c())
        if (!eduShown.getValue()) {
            // the short e-scooter lesson; the long one is the riding panel's how-to page
            activity.startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildEscooterEduShortUrl()))
            eduShown.setValue(true)
        }
        initViews(savedInstanceState)
    }

    /**
     * Builds the panel, styles the locate and search controls, creates the map, and subscribes to
     * the config that gates loading.
     */
    private fun initViews(savedInstanceState: Bundle?) {
        val parkAreaAwardSelectionPanel = ParkAreaAwardSelectionPanel(this, findViewById<FrameLayout>(R.id.park_area_selection_parent) as ViewGroup,
                ui.parkAreaSelection!!)
        parkAreaSelectionPanel = parkAreaAwardSelectionPanel
        // When the panel shows, its parent slides to 0 and fades in. When hidden, it moves down by
        // 18 dp rounded and fades out; at density 3 that is 54.5, which truncates to 54.
        compositeDisposable += parkAreaSelectionPanel.selectionSubject.subscribe { visible ->
            val locateParent = parkAreaSelectionPanel.parent

            if (visible) {
                animateTranslationAndAlpha(locateParent, 0f, 1f)
            } else {
                animateTranslationAndAlpha(locateParent, (screenDensity * 18 + 0.5f).toInt().toFloat(), 0f)
            }
        }

        ThemeColors.surfaceColor.also {
            val locateMyself = findViewById<BaseImageView>(R.id.locate_myself)
            val layoutParams = locateMyself.layoutParams
            // The background is a rounded rect with radius half the width, which is a circle only
            // when the view is square. For example, a width of 48 gives radius 24.
            if (layoutParams.width != layoutParams.height) {
                throw Exception("The width and height should be the same!")
            }
            locateMyself.setBackgroundDrawable(roundedRect(null, it, layoutParams.width / 2))
        }

        // Corner radius is 6 dp rounded; at density 2 that is 12.5, which truncates to 12.
        ui.mapLayer?.searchParkingFloat?.setBackgroundDrawable(roundedRect(ThemeColors.rippleColor,
                ThemeColors.surfaceColor, (screenDensity * 6 + 0.5f).toInt()))

        findViewById<BaseImageView>(R.id.locate_myself).setOnClickListener {
            map.animateToMyLocation()
        }

        // The button starts hidden and transparent until animateLocateButton fades it in.
        findViewById<View>(R.id.locate_myself).apply {
            visibility = View.INVISIBLE
            alpha = 0f
        }

        // When pageType is 1, a search result relaunches this page with type 3, no info, the same
        // callback, and the result position in the provider's coordinate type. With any other
        // pageType, results are dropped.
        ui.mapLayer?.searchParkingFloat?.setOnClickListener {
            AddressSearchActivity.startSearch(activityOrNull, true, object : AddressSearchActivity.SearchResultListener {
                override fun onSearchResult(position: PoiLocation, place: String) {
                    if (pageType == 1) {
                        start(this@EScooterUnlockConfirmPage,
                                null, 3, callback,
                                Location(position.latitude, position.longitude, locationProvider.coordinateType))
                    }
                }
            })
        }
        initMap()

        // Disposed on destroy. An emission marks the page ready and retries the start.
        beforeDestroy(refreshedConfigOnce.subscribe {
            onLocationAndConfigReady()
        })

        // Does nothing until the config has emitted, because ready is still false.
        tryStart()
    }

    /**
     * Showing is skipped when alpha is already 1, and the view is made visible before it fades in.
     * Hiding fades first and sets INVISIBLE only when the animation ends.
     */
    fun animateLocateButton(show: Boolean) {
        if (show) {
            if (findViewById<View>(R.id.locate_myself).alpha != 1f) {
                findViewById<View>(R.id.locate_myself).visibility = View.VISIBLE
                // The listener is cleared first, because the hide listener stays on the view's
                // animator and would otherwise make the view invisible when this fade-in ends.
                findViewById<View>(R.id.locate_myself).animate()
                        .setListener(null)
                        .alpha(1f)
                        .start()
            }
        } else {
            findViewById<View>(R.id.locate_myself).animate().alpha(0f)
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            findViewById<View>(R.id.locate_myself).visibility = View.INVISIBLE
                        }
                    }).start()
        }
    }


    /**
     * When the map state tree is active, it first moves to the nearby flag state, as handleBack
     * does. It then puts the fence into noParkingState with the nearest or plain selection type.
     */
    fun selectFence(fence: SpockFenceInfo, isNearest: Boolean) {
        if (viewModel.mapStateTree.hasData()) {
            viewModel.nearbyFlagTree.setData(HomeNearbyFlag(viewModel.nearbyTree.getNonNullData()))
        }
        viewModel.noParkingState.setData(
                ParkingAreaMarkerSelected(
                        HomeNearbySelected(viewModel.nearbyTree.getNonNullData(), fence),
                        if (isNearest) {
                            EScooterParkingAreaMakerSelectType.NEAREST_SELECTION
                        } else {
                            EScooterParkingAreaMakerSelectType.SELECTION
                        }
                )
        )
    }

    private fun initMap() {
        // The implementation is chosen from the current location and Play Services availability.
        // The searcher and the layer share it, and the layer's map state is shown in the
        // map_fragment fragment.
        val implementationType = ImplementationType
                .fromLocationAndGooglePlayServiceAvailability(currentLocation)
        midGeoSearcher = MidMapper.create(implementationType)
        map = NearbyMarkerLayer(this, implementationType, ui.mapLayer!!, midGeoSearcher, offsetProvider,
                fenceSelectionListener, mapListener, backPressHandler, bikeType = BikeType.SPOCK)
        map.mapState.let {
            mapFragment().showMapModel(it)
        }
    }

    private fun onLocationAndConfigReady() {
        ready = true
        tryStart()
    }

    private fun tryStart() {
        // All three conditions must hold. Because started flips before loading, a second call,
        // from config or from initViews, does not load again.
        if (ready && layoutReady && !started) {
            started = true
            startLoading()
        }
    }

    /**
     * Runs once. It sets up recentring, fence loads, login reactions and the controller, then
     * applies the intent now that the controller exists.
     */
    private fun startLoading() {
        // The first non-stale location recentres the map, passing false.
        beforeDestroy(locationProvider.locationMaybe.filter { !it.stale }.take(1).subscribe {
            map.animateToMyLocation(false)
        })
        if (startLocation == null) {
            loadSpockFence(pageType == 1)
            startLocation = currentLocation
        }
        // Each later location more than 1000 m from the first load location reloads fences. For
        // example, an update 1500 m away triggers a load.
        beforeDestroy(locationProvider.locationMaybe.subscribe {
            if (startLocation != null) {
                if (it.distance(startLocation ?: Location.empty) > 1000) {
                    loadSpockFence(pageType == 1)
                }
            }
        })
        viewModel.appTree.setData(root)
        map.toggleSelection(true)
        // On each tick with 10000, the map recentres only when home root data exists, no
        // no-parking state is showing, and at least 60 s have passed since the last user locate.
        locationProvider.observeLocationWhileStarted(this, 10000) {
            if (viewModel.homeRootTree.hasData() && !viewModel.noParkingState.hasData()
                    && SystemClock.elapsedRealtime() - lastLocateTime >= 1L * 1000 * 60) {
                map.animateToMyLocation()
            }
        }

        // buffer(2, 1) emits overlapping pairs, so nothing fires until the second login value.
        // Each later change resets the map state and issues a nearby request at the current
        // location with empty info.
        beforeDestroy(api.login.loggedInObservable.buffer(2, 1).subscribe {
            viewModel.mapStateTree.setData(root)
            viewModel.nearbyRequestTree.setData(HomeNearbyRequest(
                    HomeNearby(currentLocation, NearbyInfo()),
                    currentLocation, false))
        })

        if (!escooterRidingApi.isNull()) {
            escooterRidingApi.startWith(EScooterRidingState.NotRiding)
        } else {
            escooterRidingApi
        }

        // Created only here, after both the map and the panel exist.
        parkingLogic = ParkingFenceController(viewModel, map, parkAreaSelectionPanel, this)
        parkingLogic?.spockFenceInfoChanges?.let {
            // Each list is stored and redrawn. A pending moveToLocation is then resolved once.
            // Otherwise a non-empty list after a failed pick (state 2 or 3) resets the panel once;
            // for example, 3 fences arriving in state 2 reset it and set the flag.
            compositeDisposable += it.subscribe { list: List<SpockFenceInfo> ->
                Timber.d("Ebike receive spock parking size is ${list.size}")
                spockFences = list
                map.updateSelectedMarker(false)
                map.refreshSpockFences(true, list, true)
                if (moveToLocation != null) {
                    selectFenceAroundLocation()
                    moveToLocation = null
                } else if (!fenceAutoSelected) {
                    if (list.isEmpty().not() && (fenceState == 2 || fenceState == 3)) {
                        viewModel.noParkingState.refreshParent()
                        fenceAutoSelected = true
                    }
                }
            }
        }
        map.clearNearbyMarkers()
        // The map is moved and fences fetched again, now that parkingLogic is non-null.
        handleIntent(this.intent)
        // The first entered request only records its centre. A later one more than 500 m from the
        // recorded centre reloads fences and records the new centre. Fences are redrawn only when
        // zoom is strictly above 17, so 18 redraws and 17 does not.
        beforeDestroy(viewModel.nearbyRequestTree.observeChanges().subscribe {
            val entered = it.isEnter
            val data = it.data!!
            if (entered) {
                if (nearbyLocation == null) {
                    nearbyLocation = data.requestCenter
                } else {
                    if ((nearbyLocation ?: Location.empty).distance(data.requestCenter) > 500) {
                        api.bikeReportApi.spockFence(data.requestCenter, "2")
                                .subscribe({ list ->
                                    spockFences = list
                                    if (map.mapZoom > minFenceZoom) {
                                        map.refreshSpockFences(true, list, true)
                                    }
                                }, { error -> Timber.v(error) })
                        nearbyLocation = data.requestCenter
                    }
                }
            }
        })

    }

    /**
     * On success it clears the drawn fences, sets fence visibility from the flag, and shows the
     * guide when isPrevOutBan is positive. Errors go to ignoreAction.
     */
    private fun loadSpockFence(isPrevBannedValid: Boolean) {
        beforeDestroy(api.bikeReportApi.spockFence(currentLocation, "19").subscribe({
            map.clearSpockFences()
            map.showSpockFences(isPrevBannedValid)
            if ((unlockInfo?.isPrevOutBan ?: 0) > 0) {
                showGuide()
            }
        }, {
            ErrorHandler.ignoreAction.invoke(it)
        }))
    }

    /**
     * The map state is checked before the no-parking state. Returns false when neither is active,
     * so the press is not consumed.
     */
    private fun handleBack(): Boolean {
        if (viewModel.mapStateTree.hasData()) {
            viewModel.nearbyFlagTree.setData(HomeNearbyFlag(viewModel.nearbyTree.getNonNullData()))
            return true
        }
        if (viewModel.noParkingState.hasData()) {
            viewModel.noParkingState.refreshParent()
            return true
        }
        return false
    }

    /**
     * Always cancels and closes without consulting handleBack, and sets the riding state to
     * NotRiding.
     */
    override fun onBackPressed() {
        EventTracker.trackClick("BACK_BUTTON",
                FrontEnd.PageName.ESCOOTER_UNLOCK_CONFIRM_PAGE,
                FrontEnd.PageType.POP_PAGE,
                entityType = FrontEnd.EntityType.BUTTON,
                bizType = FrontEnd.BizType.ESCOOTER)
        callback?.onCancel()
        callback = null
        escooterRidingApi.dispatchState(EScooterRidingState.NotRiding)
        finish()
    }

    /**
     * Fills the card from unlockInfo; missing info shows 0 battery and 0 mileage. Mileage is
     * truncated, so 3.9 shows 3. The banner is hidden unless the discount type matches, and
     * nothing here shows it again.
     */
    private fun setupUnlockConfirm() {
        title = appContext.getString(R.string.zallerex_ebike_unlock_confirm)
        if (unlockInfo?.discountIconType != OperationType.EBIKE_DISCOUNT_BIKE.value) {
            ui.bannerFrame.visibility = View.GONE
        }
        ui.bottomLayer.findViewById<LinearLayout>(R.id.ll_unlock_confirm).visibility = View.VISIBLE
        ui.mapLayer?.searchParkingFloat?.visibility = View.GONE
        findViewById<TextView>(R.id.tv_card_title).text = appContext.getString(R.string.zallerex_ebike_confirm_unlock_title)
        findViewById<TextView>(R.id.tv_card_content).text = appContext.getString(R.string.zallerex_ebike_not_parking_will_pay_money)
        findViewById<ImageView>(R.id.iv_spock_power).setImageResource(
                EBikeDisplayUtils.getEbikeBatteryDrawable(EBikeDisplayUtils.batteryLevelToSegments(unlockInfo?.batteryPowerPercentage ?: 0)))
        findViewById<TextView>(R.id.tv_ride_distance).text =
                appContext.getString(
                        R.string.zallerex_spock_mileage,
                        unlockInfo?.remainMileage?.toInt() ?: 0
                )
        findViewById<ZallerexButton>(R.id.black_btn).text =
                appContext.getString(R.string.zallerex_red_packet_bike_cooldown_confirm_unlock)
        findViewById<ZallerexButton>(R.id.gray_btn).text =
                appContext.getString(R.string.zallerex_exchange_another)
        findViewById<ZallerexButton>(R.id.gray_btn).setOnClickListener {
            onBackPressed()
        }
        // Confirms and closes without dispatching a riding state, unlike the back path.
        findViewById<ZallerexButton>(R.id.black_btn).setOnClickListener {
            EventTracker.trackClick("CONFIRM_TO_UNLOCK_BUTTON",
                    FrontEnd.PageName.ESCOOTER_UNLOCK_CONFIRM_PAGE,
                    FrontEnd.PageType.FULL_PAGE,
                    entityType = FrontEnd.EntityType.BUTTON,
                    bizType = FrontEnd.BizType.ESCOOTER)
            callback?.onConfirm()
            callback = null
            finish()
        }

    }

    /**
     * A two-page overlay. It highlights the fee tips with the step 1 layout above, offset 10 dp,
     * and then the viewport with the step 2 layout below, offset -150 dp; alwaysShow(true) lets it
     * repeat under the same label.
     */
    private fun showGuide() {
        com.app.hubert.guide.NewbieGuide.with(this)
                .setLabel("eBikeParkingOutOfCity")
                .addGuidePage(com.app.hubert.guide.model.GuidePage.newInstance().setBackgroundColor(appContext.getColor(R.color.mask_color)).let {
                    it.addHighLight(findViewById<LinearLayout>(R.id.ll_parking_fee_tips),
                            com.app.hubert.guide.model.RelativeGuide(R.layout.layout_ebike_unlock_confirm_guide_step_1, Gravity.TOP,
                                    (screenDensity * 10 + 0.5f).toInt()))
                })
                .addGuidePage(com.app.hubert.guide.model.GuidePage.newInstance().setBackgroundColor(appContext.getColor(R.color.mask_color)).let {
                    it.addHighLight(findViewById<LinearLayout>(R.id.view_port),
                            com.app.hubert.guide.model.RelativeGuide(R.layout.layout_ebike_unlock_confirm_guide_step_2, Gravity.BOTTOM,
                                    -(screenDensity * 150 + 0.5f).toInt()))
                })
                .alwaysShow(true)
                .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home-up arrow behaves exactly like back.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun mapFragment(): MidMapFragment {
        return (supportFragmentManager.findFragmentById(R.id.map_fragment) as MidMapFragment)
    }

    fun onMapLoaded() {

    }

    /**
     * Calls currentLocation() on every read, so two reads can return different locations.
     */
    val currentLocation: Location
        get() = currentLocation()

    /**
     * Calls loadConfigOnce on every read. initViews reads it once.
     */
    val refreshedConfigOnce: Maybe<OperationConfig>
        get() = loadConfigOnce()
}
