/*
 * Shows a parking-area (fence) map around an e-bike unlock or search point and ends with one of
 * three callback actions, with the mode picked by pageType: 1 is unlock confirmation, 2 is a
 * find-stop result with a scan button, and 3 is the confirmation after an address search. onCreate
 * binds the layout, handleArguments reads the extras and, on pageType 1, starts the ad and
 * discount flows, and bindViews builds the panel and map and waits for the operation config.
 * startLocationFlow lets loadLocationFlow run once; that method fetches fences, wires the location
 * and login observers and creates ParkingAreaController, whose fence stream drives checkStartReady
 * for a requested target location. The static callback is shared by every instance started through
 * start, and each terminal action fires it once and then clears it.
 */
package com.zallerex.mobikeapp.ebike.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.databinding.DataBindingUtil
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.RelativeGuide
import com.zallerex.android.appContext
import com.zallerex.android.density
import com.zallerex.android.graphics.roundedRect
import com.zallerex.android.getPositionRelativeTo
import com.zallerex.android.setVisibleOrGone
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.boundsAround
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.location.LocationServices.locationProvider
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.infrastructure.map.fragment.MidMapFragment
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.adx.AdxDialog
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.api.SpockRepositoryHolder
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.car.common.ui.AddressSearchActivity
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.data.NearbyInfo
import com.zallerex.mobikeapp.data.OperationConfig
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.data.SpockFenceInfo
import com.zallerex.mobikeapp.data.UnlockInfo
import com.zallerex.mobikeapp.databinding.MapHomeBinding
import com.zallerex.mobikeapp.dialog.DialogShower
import com.zallerex.mobikeapp.ebike.logic.AdBannerController
import com.zallerex.mobikeapp.ebike.logic.ParkingAreaController
import com.zallerex.mobikeapp.ebike.ui.discount.DiscountDialogFragment
import com.zallerex.mobikeapp.ebike.viewmodel.EBikeParkingAreaViewModel
import com.zallerex.mobikeapp.ebike.viewmodel.ParkingAreaMakerSelectType
import com.zallerex.mobikeapp.ebike.viewmodel.ParkingAreaMarkerSelected
import com.zallerex.mobikeapp.ebike.viewmodel.UnlockConfirmViewModel
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.model.event.PoiLocation
import com.zallerex.mobikeapp.ui.animateTranslationAndAlpha
import com.zallerex.mobikeapp.ui.bikecommon.ParkAreaAwardSelectionPanel
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearby
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyRequest
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyFlag
import com.zallerex.mobikeapp.ui.bikecommon.mid.AbstractLocationTracker
import com.zallerex.mobikeapp.ui.bikecommon.mid.BikeCommonMapContractLegacy
import com.zallerex.mobikeapp.ui.bikecommon.mid.ViewportRange
import com.zallerex.mobikeapp.ui.bikecommon.mid.NearbyMarkerLayer
import com.zallerex.mobikeapp.ui.bikecommon.mid.RangeProvider
import com.zallerex.mobikeapp.ui.bikecommon.mid.MarkerClickCallback
import com.zallerex.mobikeapp.ui.bikecommon.mid.Toggleable
import com.zallerex.mobikeapp.ui.i18ncopy.formatCurrency
import com.zallerex.mobikeapp.util.UrlHelper
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.engine.SpockAdxSource
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.rxjava.observeMainSingle
import com.zallerex.rxjava.value
import com.zallerex.statetree.StateTrees
import com.zallerex.theme.ThemeColors

import io.reactivex.Maybe
import io.reactivex.Single

import kotlinx.android.synthetic.main.activity_ebike_unlock_confirm.*
import kotlinx.android.synthetic.main.activity_ebike_unlock_confirm.view.*

import com.zallerex.mobikeapp.api.ServiceHolder
import com.zallerex.mobikeapp.ui.bikecommon.BikeCommonViewModel
import com.zallerex.statetree.StateTrees.root
import zallerex.android.common.services.ServiceLocator

import timber.log.Timber

class EbikeUnlockConfirmActivity : ZallerexActivity(), BikeCommonMapContractLegacy {

    /**
     * Data binding for activity_ebike_unlock_confirm, set in onCreate before handleArguments so
     * that bindViews and setupBottomLayer can reach ui.parkAwardLayer, ui.ebikeMapLayer and
     * ui.bottomLayer.
     */
    lateinit var ui: MapHomeBinding

    /**
     * Created in initMap; the fence click callback, rangeProvider, handleIntent and the fence
     * subscriptions all dereference it, so none of them may run before bindViews.
     */
    lateinit var map: NearbyMarkerLayer

    override val bubbleView: NearbyMarkerLayer get() = map

    /**
     * Built in bindViews and handed to ParkingAreaController in loadLocationFlow, so bindViews has
     * to finish before the controller is created.
     */
    lateinit var parkAreaSelectionPanel: ParkAreaAwardSelectionPanel

    lateinit var midGeoSearcher: MidMapper

    /**
     * Read only from the "info" extra in handleArguments; onNewIntent does not reread it, and
     * relaunches through start pass null for it.
     */
    private var unlockInfo: UnlockInfo? = null

    /**
     * Location that the first fence fetch was made for; a later location fix more than 1000 away
     * from it triggers one more fetch.
     */
    private var startLocation: Location? = null //开始寻车位置

    /**
     * Stays null until loadLocationFlow; every caller uses ?. so map callbacks that arrive earlier
     * skip fence fetching and fence lookup.
     */
    var ebikeLogic: ParkingAreaController? = null
        private set

    /**
     * Latest fence list, written by the controller's fence subject and by the nearby refetch;
     * checkStartReady uses it to build the zoom bounds.
     */
    private var fenceList: List<SpockFenceInfo>? = null

    /**
     * Result of the last target search: 0 before any search, 1 fence found, 2 no fence close
     * enough, 3 outside every fence; buildPageParams, the scan button and the home button each map
     * it to their own status strings.
     */
    private var findResult = 0
    /**
     * Target location taken from the "moveToLocation" extra; it is cleared after the first fence
     * emission has processed it, after which buildPageParams reports "0.0" coordinates.
     */
    private var moveLocation: Location? = null
    private var discountDialog: DiscountDialogFragment? = null
    private var bannerLogic: AdBannerController? = null
    private lateinit var unlockingConfirmViewModel: UnlockConfirmViewModel
    private var adxDialog: AdxDialog? = null
    /**
     * startLocationFlow proceeds only when mapReady and listenersReady are true and
     * locationFlowStarted is false; onUnlockConfirmReady sets mapReady once the config has loaded.
     */
    private var mapReady: Boolean = false
    private var listenersReady: Boolean = true
    private var locationFlowStarted: Boolean = false
    /**
     * Set to false when a search yields result 2 or 3, so the next non-empty fence emission
     * refreshes the panel once and then sets it to true again.
     */
    private var mapMoved = false
    /**
     * Center of the last nearby request that was accepted; a new request triggers a refetch only
     * when its center is more than 500 away from this point.
     */
    private var lastNearbyLocation: Location? = null
    val model = EBikeParkingAreaViewModel()
    override val bikeViewModel: BikeCommonViewModel get() = model
    /**
     * Defaults to 1 and is reread from the intent in handleArguments and handleIntent; any value
     * other than 2 or 3 gets the unlock-confirmation layout in setupBottomLayer.
     */
    private var pageType: Int = 1

    // 点击停车区时选中该停车区，若它是离地图中心最近的则按最近选中处理
    private val fenceSelectCallback = object : MarkerClickCallback {
        // isCenter is true only when the clicked fence has the same id as the fence nearest to the
        // selected location, or to the map's current location when nothing is selected.
        override fun onResult(item: Any) {
            if (item is SpockFenceInfo) {
                val nearestFence = map.findNearestSpockFence(map.selectedLocation ?: map.currentLocation())
                selectFence(item, nearestFence != null && nearestFence.id == item.id)
            }
        }
    }

    /**
     * The large negative start means elapsedRealtime() minus this value is at least 100000 at
     * first, which already exceeds the 60000 ms gate, so auto-recentering is not blocked before
     * any map movement.
     */
    var lastLocateTime = -100000L

    companion object {

        /**
         * Static so the caller's callback survives the activity re-launching itself with start;
         * each terminal action fires it once and then clears it.
         */
        var callback: UnlockConfirmCallback? = null

        /**
         * Does nothing when context is null; a null pageType stores no int, so getIntExtra later
         * falls back to 1.
         */
        fun start(context: Context?, info: UnlockInfo? = null, pageType: Int?, callback: UnlockConfirmCallback?, moveToLocation : Location? = null) {
            context?.apply {
                EbikeUnlockConfirmActivity.callback = callback
                val intent = Intent(this, EbikeUnlockConfirmActivity::class.java)
                intent.putExtra("info", info)
                intent.putExtra("pageType", pageType)
                intent.putExtra("moveToLocation", moveToLocation)
                startActivity(intent)
            }
        }
    }

    /**
     * Exactly one of these methods is fired per terminal action: onBack from back navigation,
     * onConfirmUnlock from the confirm buttons, and onScanToPark from the pageType 2 button.
     */
    interface UnlockConfirmCallback {
        fun onBack() //返回
        fun onConfirmUnlock() //确认骑行
        fun onScanToPark() //扫码停车
    }

    /**
     * Map tracker that reacts to user movement and feature changes by refetching fences, toggling
     * the locate button and deciding whether the panel shows the out-of-area state.
     */
    private val mapStatusListener =
            object : AbstractLocationTracker(this) {
                val viewModel = mapState as EBikeParkingAreaViewModel

                // While the map is moving this shows the locate button and, once the home tree
                // holds data, stamps lastLocateTime so that the periodic recentering in
                // loadLocationFlow waits a full minute.
                override fun setEnabled(moving: Boolean) {
                    super.setEnabled(moving)
                    if (moving) {
                        if (viewModel.homeRootTree.hasData()) {
                            lastLocateTime = SystemClock.elapsedRealtime()
                        }
                        setLocateButtonVisible(true)
                    }
                }

                // Keeps the out-of-area panel from being set again on every feature change; it is
                // reset once the selected location lies inside a fence again.
                private var outOfCityShown: Boolean = false
                override fun onFeatureChanged(mapStatus: MidMapStatus) {
                    super.onFeatureChanged(mapStatus)
                    map.showSpockFences(pageType == 1)
                    val distance = locationProvider.locationStream.value
                    val locationDistance = distance?.distance(mapStatus.center) ?: 0.0
                    // Compares the last known fix with the map center; for example a distance of
                    // 12 shows the locate button, while 5, or no fix at all (giving 0.0), hides
                    // it.
                    val needShow = if (locationDistance >= 10 ) true else false
                    setLocateButtonVisible(needShow)
                    ebikeLogic?.apply {
                        fetchFences(moveLocation, unlockInfo?.discountIconType ?: 0)
                    }

                    // Only a selected location is checked against the fences; with no selection
                    // the code falls through and refreshes the panel on pageType 1.
                    var fence : SpockFenceInfo? = null
                    if (map.selectedLocation != null) {
                        fence = ebikeLogic?.let { logic ->
                            val l: Location = (map.selectedLocation ?: map.currentLocation())
                            logic.findFenceContaining(l, "19")
                        }
                        // On no containing fence, the first change on pageType 1 sets the
                        // out-of-area panel; later changes, and other page types, return early and
                        // skip the refresh below.
                        if (fence == null) {
                            if (!outOfCityShown) {
                                outOfCityShown = true
                                if (pageType == 1) {
                                    viewModel.panelState.setData(ParkingAreaMarkerSelected(SpockFenceInfo.empty, ParkingAreaMakerSelectType.OUT_OF_CITY_HOME_PANEL))
                                    return
                                }
                            }
                            return
                        }
                    }
                    outOfCityShown = false
                    if (pageType == 1)
                        viewModel.panelState.refreshParent()
                }

                // Ignores the nearby data and uses the radius as the distance.
                override fun computeDistance(data: HomeNearby, radius: Double): Double {
                    return radius
                }
            }

    // 地图可视区域底部相对地图内容视图的偏移
    private val rangeProvider = object : RangeProvider {
        override fun getViewportRange(): ViewportRange {
            val view = map.markerView
            // The viewport ends at map_viewport_end's y offset inside the marker view; when the
            // marker view is absent the range collapses to 0.
            val y = if (view != null) map_viewport_end.getPositionRelativeTo(view).y else 0
            return ViewportRange(0, y)
        }
    }

    private var backHandler = object : Toggleable {
        // Clears the fence tree back to its parent when it holds data, then reports back as
        // consumed only if onBackAction handled a map or panel state.
        override fun isEnabled(): Boolean {
            if (model.fenceTree.hasData()) {
                model.fenceTree.refreshParent()
            }
            return onBackAction()
        }
    }

    /**
     * Called from loadLocationFlow and onNewIntent; moveLocation keeps its previous value when the
     * extra is absent, and fetchFences is a no-op until the controller exists.
     */
    private fun handleIntent(intent: Intent?) {
        pageType = intent?.getIntExtra("pageType", 1) ?: 1
        if (intent?.getSerializableExtra("moveToLocation") is Location) {
            moveLocation = intent.getSerializableExtra("moveToLocation") as Location
        }
        if (moveLocation != null) {
            moveLocation?.apply { map.moveMapTo(this) }
        }
        ebikeLogic?.apply { fetchFences(moveLocation, unlockInfo?.discountIconType ?: 0) }
    }

    /**
     * Sorts the target location into out-of-area (3), found (2 is not found, 1 is found) and
     * reports each case with FBS for pageType 2 and FUP otherwise.
     */
    private fun checkStartReady() { //检查是否需要跳转当前位置
        moveLocation?.let {location ->
            val fenceTuple = ebikeLogic?.findFenceContaining(location, "19")
            // No fence of type "19" contains the target, so the panel switches to the out-of-area
            // selection and mapMoved is reset for a later refresh.
            if (fenceTuple == null) {  //判断是否出路网
                EventReporter.trackPage(pageName = FrontEnd.PageName.SPOCK_FINDSTOP_RESULT_PAGE,
                        bizType = FrontEnd.BizType.SPOCK,
                        pageType = FrontEnd.PageType.FULL_PAGE,
                        actionName = "STOP_OUT_OPS_${if (pageType == 2) "FBS" else "FUP" }",
                        entityStatus = "STOP_OUT_OPS_${if (pageType == 2) "FBS" else "FUP" }",
                        bikeId = unlockInfo?.bikeId ?: "")
                findResult = 3
                mapMoved = false
                model.panelState.setData(ParkingAreaMarkerSelected(SpockFenceInfo.empty, ParkingAreaMakerSelectType.OUT_OF_CITY_SELECTION))
            } else {
                val nearestFence = map.findNearestSpockFence(location)
                // Distance must be strictly under 1000: a nearest fence 800 away is selected as
                // found, while one 1200 away falls to the not-found branch.
                if (nearestFence != null && nearestFence.location.distance(location) < 1000) {//找到停车区
                    if (fenceList?.isNotEmpty() == true) {
                        // The bounds enclose every fence location around the target, so the zoom
                        // shows the whole list and not just the nearest fence.
                        val bounds = fenceList?.let {
                            boundsAround(it.map { fence -> fence.location }, moveLocation ?: map.selectedLocation
                            ?: map.currentLocation())
                        }
                        bounds?.apply { map.zoomToBounds(first, second) }
                    }
                    EventReporter.trackPage(pageName = FrontEnd.PageName.SPOCK_FINDSTOP_RESULT_PAGE,
                            bizType = FrontEnd.BizType.SPOCK,
                            pageType = FrontEnd.PageType.FULL_PAGE,
                            actionName = "STOP_FOUND_${if (pageType == 2) "FBS" else "FUP" }",
                            entityStatus = "STOP_FOUND_${if (pageType == 2) "FBS" else "FUP" }",
                            bikeId = unlockInfo?.bikeId ?: "")
                    findResult = 1
                    selectFence(nearestFence, true)
                } else {//如果都没有则提示
                    EventReporter.trackPage(pageName = FrontEnd.PageName.SPOCK_FINDSTOP_RESULT_PAGE,
                            bizType = FrontEnd.BizType.SPOCK,
                            pageType = FrontEnd.PageType.FULL_PAGE,
                            actionName = "STOP_NOT_FOUND_${if (pageType == 2) "FBS" else "FUP" }",
                            entityStatus = "STOP_NOT_FOUND_${if (pageType == 2) "FBS" else "FUP" }",
                            bikeId = unlockInfo?.bikeId ?: "")
                    findResult = 2
                    mapMoved = false
                    model.panelState.setData(ParkingAreaMarkerSelected(SpockFenceInfo.empty, ParkingAreaMakerSelectType.NO_PARKING_SELECTION))
                    showToast(R.string.zallerex_ebike_nearby_not_found_parking)
                }
            }
            // Runs before loadLocationFlow clears moveLocation, so the page-view parameters still
            // carry the target coordinates.
            pageView("c_mobaidanche_SPOCK_FINDSTOP_RESULT_PAGE", buildPageParams())
        }
    }

    /**
     * The view model and the discount request are set up only for pageType 1; bindViews comes last
     * because it starts the map and the location flow that depend on unlockInfo and moveLocation.
     */
    private fun handleArguments(savedInstanceState: Bundle?) {
        if (intent.getSerializableExtra("info") is UnlockInfo) {
            unlockInfo = intent.getSerializableExtra("info") as UnlockInfo
        }

        pageType = intent.getIntExtra("pageType", 1)
        if (intent?.getSerializableExtra("moveToLocation") is Location) {
            moveLocation = intent?.getSerializableExtra("moveToLocation") as Location
        }
        if (pageType == 1) {
            unlockingConfirmViewModel = ViewModelProviders.of(this).get(UnlockConfirmViewModel::class.java)
            observeViewModel()
            // An absent bike id is sent as an empty string.
            unlockingConfirmViewModel.requestAdConfirm(unlockInfo?.bikeId ?: "")
        }
        val percent = unlockInfo?.discountPercent ?: 0
        // The discount popup needs all three: pageType 1, the discount icon type, and a positive
        // percent; for example, percent 0 skips the ad fetch entirely.
        if (pageType == 1 && unlockInfo?.discountIconType == OperationType.EBIKE_DISCOUNT_BIKE.value && percent > 0) {
            SpockAdxSource(BusinessType.Spock).fetchSpockInfo()
                    .observeMainSingle().blockByProgressDialog().subscribe { it ->
                val adxInfo = it.toNullable()
                if (adxInfo != null) {
                    if (!adxInfo.popupUrlSM.isNullOrEmpty()) {
                        // The dialog is created once per activity and reused when this runs again;
                        // nothing is shown when the ad info or its popup URL is missing.
                        if (discountDialog == null) discountDialog = DiscountDialogFragment.newInstance(H5UrlBuilder.buildDiscountUrl(adxInfo.popupUrlSM, percent)!!)
                        discountDialog?.show(supportFragmentManager, "webDiscountDialog")
                    }
                }
            }
        }
        bindViews(savedInstanceState)
    }

    private fun observeViewModel() {
        // Each requested ad spot is reported as one REQUEST event.
        unlockingConfirmViewModel.adRequestLiveData.observe(this , Observer {
            it?.forEach {
              val map = hashMapOf<String, Any>("action_type" to "REQUEST"
                    , "spot_id" to it.code.toString(), "biz_type" to BusinessType.Spock.label )
                // An empty user id is reported as "-1".
                map["userid"] = ServiceLocator.getInstance().getAccountService().getUserId().let {
                    if (it.isEmpty()) "-1" else it
                }

              writeModelView("b_mobaidanche_ALL_CHANNEL_REQUEST_mv",  "c_mobaidanche_MAIN_PAGE", map)
            }
        })
        unlockingConfirmViewModel.adResponseLiveData.observe(this, Observer {
            it?.forEach {
                // A response without an event id reports material_id as "none".
                val map = hashMapOf<String, Any>("action_type" to "RESPONSE","biz_type" to BusinessType.Spock.label,"material_id" to if(it.eventId == null)"none" else it.eventId.toString(), "spot_id" to it.spotId.toString())
                map["userid"] = ServiceLocator.getInstance().getAccountService().getUserId().let {
                    if (it.isEmpty()) "-1" else it
                }

                writeModelView("b_mobaidanche_CHANNLE_RESPONSE_mv",  "c_mobaidanche_MAIN_PAGE", map)
            }
        })
        // A popup ad from the view model opens through showAdxPopup.
        unlockingConfirmViewModel.dialogLiveData.observe(this, Observer {
            it?.apply {
                showAdxPopup(this)
            }
        })
    }

    private fun showAdxPopup(it: AdxInfo) {
        // An empty link shows nothing; otherwise the dialog URL carries the event id and the
        // dialog reference is kept until it closes or back is pressed.
        if (it.link.length > 0) {
            val url = UrlHelper.withEventId(it.link, it.recordInfo.eventId.toString())
            val dialog = AdxDialog.newInstance(url, object : AdxDialog.CloseListener {
                override fun onClose() {
                    adxDialog = null
                }
            })

            val map = hashMapOf<String, Any>("action_type" to "OPEN_PAGE", "entity_type" to "POP_WINDOW","material_id" to it.recordInfo.eventId.toString())
            map["userid"] = ServiceLocator.getInstance().getAccountService().getUserId()

            writeModelView("b_mobaidanche_UNLOCK_RECONFIRM_PAGE_POPWINDOW_mv", "c_mobaidanche_SPOCK_UNLOCK_PAGE", map)
            DialogShower.show(this, dialog)
            adxDialog = dialog
        }
    }


    private fun bindViews(savedInstanceState: Bundle?) {
        parkAreaSelectionPanel = ParkAreaAwardSelectionPanel(this, park_area_selection_parent, ui.parkAwardLayer)
        // Selecting fades the panel in at offset 0; deselecting slides it down by 18 dp while
        // fading out, for example (18 * 3.0 + 0.5) truncates to 54 px at density 3.
        parkAreaSelectionPanel.selectionSubject.subscribe {
            val selected = it as Boolean
            val panel = parkAreaSelectionPanel.parent
            if (selected) {
                animateTranslationAndAlpha(panel, 0.0f, 1.0f)
            } else {
                animateTranslationAndAlpha(panel, (18 * density + 0.5f).toInt().toFloat(), 0.0f)
            }
        }


        val color = ThemeColors.surfaceColor
        // The corner radius is half the button width, which gives a circle; non-square layout
        // params make this throw.
        locate_myself.setBackgroundDrawable(roundedRect(null, color, locate_myself.layoutParams.let {
            if (it.width == it.height) it.width else throw Exception("The width and height should be the same!")
        } / 2))

        ll_search_parent.setBackgroundDrawable(roundedRect(ThemeColors.rippleColor, ThemeColors.surfaceColor, (25 * density + 0.5f).toInt()))

        ll_unlock_confirm.setBackgroundDrawable(roundedRect(ThemeColors.rippleColor, ThemeColors.surfaceColor, (10 * density + 0.5f).toInt()))

        locate_myself.setOnClickListener {
            map.animateToMyLocation()
        }
        // The button starts hidden and transparent; setLocateButtonVisible later fades it in or
        // out.
        locate_myself.visibility = View.INVISIBLE
        locate_myself.alpha = 0f
        ll_search_parent.setOnClickListener {
            writeModelClick("b_mobaidanche_FIND_STOP_POINT_BUTTON_mc", "c_mobaidanche_SPOCK_UNLOCK_PAGE", mapOf("action_type" to "CLICK",
                    "entity_type" to "BUTTON",
                    "biz_type" to "SPOCK",
                    "userid" to ServiceLocator.getInstance().getAccountService().getUserId(),
                    "bikeid" to (unlockInfo?.bikeId ?: ""),
                    "isMigrate" to "1"
            ))

            // A search result acts only on pageType 1, starting this activity as pageType 3 at the
            // chosen point with no UnlockInfo and the same callback.
            AddressSearchActivity.startSearch(activityOrNull, true, object : AddressSearchActivity.SearchResultListener {
                override fun onSearchResult(position: PoiLocation, place: String) {
                    if (pageType == 1 ) {
                        start(this@EbikeUnlockConfirmActivity, null, 3, callback, Location(position.latitude, position.longitude, locationProvider.coordinateType))
                    }
                }
            })
        }
        // initMap must come before the config subscription, because onUnlockConfirmReady leads to
        // loadLocationFlow, which uses map.
        initMap()
        refreshedConfigOnce.subscribe {
            onUnlockConfirmReady()
        }.let { beforeDestroy(it) }

        // Returns early here until the config has loaded and mapReady is set.
        startLocationFlow()
    }

    fun setLocateButtonVisible(visible : Boolean){
        if(visible){
            // Skips the fade-in when the button is already fully opaque; setListener(null) removes
            // the hide listener so it does not run again at the end of this fade-in.
            if(locate_myself.alpha != 1f){
                locate_myself.visibility = View.VISIBLE
                locate_myself.animate().setListener(null).alpha(1f).start()
            }
        }else{
           // The view becomes INVISIBLE only when the fade-out ends, which keeps it clickable
           // while it fades.
           locate_myself.animate().alpha(0f).setListener(object : AnimatorListenerAdapter() {
               override fun onAnimationEnd(animation: Animator) {
                   locate_myself.visibility = View.INVISIBLE
               }
           }).start()
        }
    }

    fun selectFence(fence: SpockFenceInfo, isCenter: Boolean) {
        // When map state data exists, the nearby flag is reset to the current nearby data before
        // the panel state changes.
        if (model.mapState.hasData()) {
            val nearby = model.nearbyTree.getNonNullData()
            model.nearbyFlagTree.setData(HomeNearbyFlag(nearby))
        }

        // NEAREST_SELECTION marks the fence nearest the map center; any other clicked fence is a
        // plain SELECTION.
        model.panelState.setData(ParkingAreaMarkerSelected(fence, if (isCenter) ParkingAreaMakerSelectType.NEAREST_SELECTION else ParkingAreaMakerSelectType.SELECTION))
    }

    private fun initMap() {
        // The map implementation is chosen from the current location, and the marker layer is
        // wired to rangeProvider, the fence click callback, the tracker and the back handler.
        val impl = ImplementationType.fromLocationAndGooglePlayServiceAvailability(currentLocation)
        midGeoSearcher = MidMapper.create(impl)
        map = NearbyMarkerLayer(this, impl, ui.ebikeMapLayer, midGeoSearcher, rangeProvider, fenceSelectCallback,
                mapStatusListener, backHandler, bikeType = BikeType.SPOCK)
        map.mapState.let { mapFragment.showMapModel(it) }
    }

    private fun onUnlockConfirmReady() {
        mapReady = true
        startLocationFlow()
    }

    private fun fetchSpockFences(statusChanged : Boolean) {

        // The response body is not read; on success the shown fences are cleared and redrawn, and
        // a failure is dropped. The guide overlay appears when isPrevOutBan is positive.
        api.bikeReportApi.spockFence(currentLocation, "19").subscribe({
            map.clearSpockFences()
            map.showSpockFences(statusChanged)
            if (unlockInfo?.isPrevOutBan ?: 0 > 0) showGuideOverlay()
        }, { }).let { beforeDestroy(it) }
    }

    private fun startLocationFlow() {
        // The three flags make this run loadLocationFlow at most once, whichever of bindViews or
        // onUnlockConfirmReady calls it last.
        if (!mapReady || !listenersReady || locationFlowStarted) return
        locationFlowStarted = true
        loadLocationFlow()
    }

    private fun loadLocationFlow() {
        // Only the first pass fetches fences and records the start location.
        if (startLocation == null) { //定位
            fetchSpockFences(pageType == 1)
            startLocation = currentLocation
        }
        // locationMaybe yields at most one location here; a fix more than 1000 from the start
        // location triggers a single refetch.
        locationProvider.locationMaybe.subscribe {location ->
            if (startLocation != null) {
                if (location.distance(startLocation ?: LocationServices.defaultLocation) > 1000) {
                    fetchSpockFences(pageType == 1)
                }
            }
        }.let { beforeDestroy(it) }

        model.appTree.setData(root)

        map.toggleSelection(true)
        locationProvider.observeLocationWhileStarted(this, 10000) {
            if (model.homeRootTree.hasData() &&  !model.panelState.hasData() &&
                    SystemClock.elapsedRealtime() - lastLocateTime >= 1L * 1000 * 60) { //移动到当前位置策略
                map.animateToMyLocation()
            }
        }
        // buffer(2, 1) emits overlapping pairs, so the reset first fires once a second login value
        // arrives and then on every later one, re-issuing a nearby request at the current
        // location.
        api.login.loggedInObservable.buffer(2, 1).subscribe {
            model.mapStateTree.setData(root)
            model.nearbyRequestTree.setData(HomeNearbyRequest(HomeNearby(currentLocation, NearbyInfo()), currentLocation, false))
        }.let { beforeDestroy(it) }


        when {
            // Seeds the riding state holder with NotRiding when it is empty.
            ServiceHolder.getInstance().isNull() -> ServiceHolder.getInstance().startWith(EBikeRidingState.NotRiding)
            else -> ServiceHolder.getInstance()
        }

        // Created only after map and parkAreaSelectionPanel exist, because both go into the
        // controller.
        ebikeLogic = ParkingAreaController(model, map, parkAreaSelectionPanel, this)
        ebikeLogic?.apply {

            getFenceSubject().subscribe {
                Timber.d("Ebike receive spock parking size is ${it.size}")
                fenceList = it
                map.updateSelectedMarker(false)

                map.refreshSpockFences(true, it, true)
                // The first emission after a target location runs checkStartReady, and clearing
                // moveLocation keeps later emissions from repeating the search.
                if (moveLocation != null) {
                    checkStartReady()
                    moveLocation = null
                } else {
                    // After a not-found or out-of-area result, the first non-empty list refreshes
                    // the panel once; mapMoved blocks any repeat until the next search.
                    if (!mapMoved && it.isNotEmpty() && (findResult == 2 || findResult == 3)) {
                        model.panelState.refreshParent()
                        mapMoved = true
                    }
                }
            }
        }

        // Clearing the nearby markers before handleIntent leaves the map showing only fences when
        // it moves to the target.
        map.clearNearbyMarkers()
        handleIntent(intent)


        model.nearbyRequestTree.observeChanges().subscribe {
            val (entered, request) = it
            if (entered) {
                // The first request only records its center; after that a request must lie more
                // than 500 away to refetch, and it then becomes the new reference point.
                if (lastNearbyLocation == null) {
                    lastNearbyLocation = request!!.requestCenter
                } else if ((lastNearbyLocation
                                ?: LocationServices.defaultLocation).distance(request!!.requestCenter) > 500) {
                    api.bikeReportApi.a(request!!.requestCenter, "18", unlockInfo?.discountIconType
                            ?: 0)
                            .subscribe({

                                fenceList = it
                                // The list is always stored, but it is drawn only above zoomLevel;
                                // at zoom 16 it is kept and not drawn.
                                if (map.mapZoom > zoomLevel) {
                                    map.refreshSpockFences(true, it, true)

                                }

                            }, { })
                    // The reference center is updated as soon as the request is sent, without
                    // waiting for it to succeed.
                    lastNearbyLocation = request!!.requestCenter
                }
            }

        }.let { beforeDestroy(it) }
    }

    private fun onBackAction(): Boolean {
        // Map state is handled first by resetting the nearby flag, then an open panel is cleared
        // back to its parent; with neither, back is not consumed.
        return when {
            model.mapState.hasData() -> {
                model.nearbyFlagTree.setData(HomeNearbyFlag(model.nearbyTree.getNonNullData()))
                true
            }
            model.panelState.hasData() -> {
                model.panelState.refreshParent()
                true
            } else -> false
        }
    }

    private fun buildPageParams() : Map<String, Any> {
        return mapOf("userid" to ServiceLocator.getInstance().getAccountService().getUserId(),
                "action_type" to "OPEN_PAGE",
                "page_source" to if (pageType == 2) "MAIN_PAGE" else "UNLOCK_PAGE",
                "entity_status" to when (findResult) {
                    1 -> "0"
                    2 -> "1"
                    3 -> "2"
                    else -> ""
                },
                "extendsmap" to mapOf("destination_lng" to (moveLocation?.longitude?.toString() ?: "0.0"),
                        "destination_lat" to (moveLocation?.latitude?.toString() ?: "0.0")),
                "isMigrate" to "1"
        )
    }

    private fun setupBottomLayer() {
        // Each page type sets its title, shows either the single unlock button or the confirm
        // card, and attaches one terminal action to it.
        when (pageType) {
            2 -> {
                title = appContext.getString(R.string.zallerex_result_search_station)!!
                fl_seatch.visibility = View.GONE
                ui.run {
                    bottomPanelFrame.visibility = View.GONE
                    bottomLayer.run {
                        unlock.visibility = View.VISIBLE
                        unlock.treasure.visibility = View.GONE
                        (unlock.text.parent as ViewGroup).setPadding((10 * density + 0.5f).toInt(), 0, (10 * density + 0.5f).toInt(), 0)
                        unlock.text.text = appContext.getString(R.string.zallerex_ebike_search_result_scan)!!
                        unlock.text.maxLines = 1
                        unlock.text.ellipsize = TextUtils.TruncateAt.END
                        ll_unlock_confirm.visibility = View.GONE
                    }
                }

                zallerex_ll_protocol?.setVisibleOrGone(false)
                ui.bottomLayer.unlock.setOnClickListener {
                    EventReporter.trackPageEvent(entityName = "SPOCK_SCAN_QR",
                            pageName = FrontEnd.PageName.SPOCK_FINDSTOP_RESULT_PAGE,
                            pageType = FrontEnd.PageType.FULL_PAGE,
                            entityType = FrontEnd.EntityType.BUTTON,
                            bizType = FrontEnd.BizType.SPOCK,
                            entityStatus = when (findResult) {
                                1 -> "STOP_FOUND_FBS"
                                2 -> "STOP_NOT_FOUND_FBS"
                                3 -> "STOP_OUT_OPS_FBS"
                                else -> ""
                            })
                    // Fires the callback, clears it so it cannot fire twice, then closes the page.
                    callback?.onScanToPark()
                    callback = null
                    finish()
                }
            }

            // Address-search result: the search bar, the protocol row and the treasure row are
            // hidden, and the button confirms the unlock directly.
            3 -> {

                title = appContext.getString(R.string.zallerex_result_search_station)!!
                fl_seatch.visibility = View.GONE
                ui.run {
                    bottomPanelFrame.visibility = View.GONE
                    bottomLayer.run {
                        unlock.visibility = View.VISIBLE
                        unlock.treasure.visibility = View.GONE
                        (unlock.treasure.parent as? ViewGroup)?.visibility = View.GONE
                        this@EbikeUnlockConfirmActivity.zallerex_ll_protocol?.setVisibleOrGone(false)//取消协议
                        unlock.text.text = appContext.getString(R.string.zallerex_red_packet_bike_cooldown_confirm_unlock)!!
                        ll_unlock_confirm.visibility = View.GONE
                    }
                }

                ui.bottomLayer.unlock.setOnClickListener {
                    callback?.onConfirmUnlock()
                    callback = null
                    finish()
                }
            }
            else -> {
                title = appContext.getString(R.string.zallerex_ebike_unlock_confirm_page)!!
                // Only discount bikes get the tracked banner controller in the bottom frame;
                // otherwise that frame is hidden.
                if (unlockInfo?.discountIconType == OperationType.EBIKE_DISCOUNT_BIKE.value) {
                    EventReporter.trackPage(pageName = FrontEnd.PageName.SPOCK_UNLOCK_PAGE,
                            bizType = FrontEnd.BizType.SPOCK,
                            pageType = FrontEnd.PageType.FULL_PAGE,
                            actionName = "SPOCK_DISCOUNT",
                            entityStatus = "SPOCK_UNLOCK_PAGE",
                            bikeId = unlockInfo?.bikeId)
                    bannerLogic = AdBannerController(this, this, ui.bottomPanelFrame, ui.locationIcon)
                } else
                    ui.bottomPanelFrame.visibility = View.GONE

                val spockConf = SpockRepositoryHolder.getInstance().a()
                val currency = InstanceHolderB.getInstance().userManager.currentUser().currency
                // 展示头部
                val outOfCityMoneyText = formatCurrency(currency, spockConf.spockCityConfigV2.outBanMoney.toLong(), true)
                fl_seatch.visibility = View.VISIBLE
                ui.bottomLayer.run {
                    ll_unlock_confirm.visibility = View.VISIBLE
                    unlock.visibility = View.GONE
                }
                tv_card_title.text = appContext.getString(R.string.zallerex_ebike_riding_in_blue_area_title)!!
                tv_card_content.text = Html.fromHtml(appContext.getString(R.string.zallerex_ebike_riding_in_blue_area_desc, outOfCityMoneyText)!!)
                black_btn.text = appContext.getString(R.string.zallerex_red_packet_bike_cooldown_confirm_unlock)!!

                setupProtocol()
                black_btn.setOnClickListener {
                    writeModelClick("b_mobaidanche_UNLOCK_BIKE_mc", "c_mobaidanche_SPOCK_UNLOCK_PAGE", mapOf("action_type" to "CLICK",
                            "entity_type" to "BUTTON",
                            "userid" to ServiceLocator.getInstance().getAccountService().getUserId(),
                            "bikeid" to (unlockInfo?.bikeId ?: ""),
                            "extendsmap" to mapOf("location_time" to (locationProvider.locationStream.value?.time?.toLong()?.toString() ?: "")),
                            "isMigrate" to "1",
                            "biz_type" to "SPOCK"))
                    callback?.onConfirmUnlock()
                    callback = null
                    finish()
                }
            }
        }
    }

    /**
     * The protocol checkbox enables black_btn and reports the choice as 1 when checked and 2 when
     * unchecked.
     */
    private fun setupProtocol() {
        zallerex_cbox_protocol?.run {
            setOnCheckedChangeListener { _, isChecked ->
                this@EbikeUnlockConfirmActivity.writeModelClick("b_mobaidanche_SPOCK_UNLOCK_PAGE_AGREEMENT_OPTION_mc", extendsMap = mapOf("action_type" to "CLICK",
                        "entity_type" to "BUTTON",
                        "biz_type" to "SPOCK",
                        "userid" to ServiceLocator.getInstance().getAccountService().getUserId(),
                        "entity_status" to if(!isChecked) 2 else 1))
                this@EbikeUnlockConfirmActivity.black_btn?.run {
                    isEnabled = isChecked
                }
            }
        }
        zallerex_tv_protocol?.run {
            unlockInfo?.protocolModel?.run {
                // The title must hold at least two '#' parts: "Read#Terms" puts "Read" in the tip
                // and "Terms" in the link, while a title without '#' hides the row.
                val titles = unlockProtocolTitle.split("#")
                if (unlockProtocolTitle.isNotEmpty() && unlockProtocolUrl.isNotEmpty() && titles.size > 1) {
                    this@EbikeUnlockConfirmActivity.zallerex_tv_protocol_tip?.text = titles.get(0)
                    text = titles.get(1)
                    this@EbikeUnlockConfirmActivity.zallerex_ll_protocol?.setVisibleOrGone(true)
                } else
                    this@EbikeUnlockConfirmActivity.zallerex_ll_protocol?.setVisibleOrGone(false)
                // The click listener is attached even when the row is hidden, and it opens the
                // protocol URL through ACTION_VIEW.
                setOnClickListener {
                    this@EbikeUnlockConfirmActivity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(unlockProtocolUrl)))
                }
            }

        }
    }

    /**
     * The location_time value is empty when there is no fix yet.
     */
    private fun buildUnlockPageParams() : Map<String, Any> {
        return mapOf("action_type" to "OPEN_PAGE",
                "biz_type" to "SPOCK",
                "userid" to ServiceLocator.getInstance().getAccountService().getUserId(),
                "bikeid" to (unlockInfo?.bikeId ?: ""),
                "extendsmap" to mapOf("location_time" to (locationProvider.locationStream.value?.time?.toLong()?.toString() ?: "")),
                "isMigrate" to "1")
    }

    override fun onResume() {
        super.onResume()
        // Only pageType 1 reports page view on resume; other types report in onPause and in
        // checkStartReady.
        if (pageType == 1) {
            pageView("c_mobaidanche_SPOCK_UNLOCK_PAGE", buildUnlockPageParams())
        }
    }

    override fun onPause() {
        super.onPause()
        if (pageType == 1) {
            pageDisappear("c_mobaidanche_SPOCK_UNLOCK_PAGE", buildUnlockPageParams())
        } else {
            pageView("c_mobaidanche_SPOCK_FINDSTOP_RESULT_PAGE", buildPageParams())
        }
    }

    private fun showGuideOverlay(){
        // Two guide pages highlight the search bar and the viewport, each with its layout shifted
        // up by 30 dp or 150 dp; alwaysShow repeats the guide on every call.
        NewbieGuide.with(this)
                .setLabel("eBikeParkingOutOfCity")
                .addGuidePage(GuidePage.newInstance()
                        .setBackgroundColor(appContext.getColor(R.color.mask_color))
                        .addHighLight(fl_seatch , RelativeGuide(R.layout.layout_ebike_unlock_confirm_guide_step_1,
                                Gravity.BOTTOM, -(30 * density + 0.5f).toInt())))
                .addGuidePage(GuidePage.newInstance()
                        .setBackgroundColor(appContext.getColor(R.color.mask_color))
                        .addHighLight(view_port , RelativeGuide(R.layout.layout_ebike_unlock_confirm_guide_step_2,
                                Gravity.BOTTOM, -(150 * density + 0.5f).toInt())))
                .alwaysShow(true)
                .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The status pairs findResult with the page type, for example result 2 on pageType 2
            // gives "STOP_NOT_FOUND_FBS", and falls back to the discount status when no search has
            // run.
            val status = when (findResult) {
                1 -> if (pageType == 2) "STOP_FOUND_FBS" else "STOP_FOUND_FUP"
                2 -> if (pageType == 2) "STOP_NOT_FOUND_FBS" else "STOP_NOT_FOUND_FUP"
                3 -> if (pageType == 2) "STOP_OUT_OPS_FBS" else "STOP_OUT_OPS_FUP"
                else -> if (unlockInfo?.discountIconType == OperationType.EBIKE_DISCOUNT_BIKE.value) "SPOCK_DISCOUNT" else ""
            }
            EventReporter.trackPageEvent(entityName = "RETURN_LAST_PAGE_BUTTON",
                    pageName = if (pageType == 1) FrontEnd.PageName.SPOCK_UNLOCK_PAGE else FrontEnd.PageName.SPOCK_FINDSTOP_RESULT_PAGE,
                    pageType = FrontEnd.PageType.FULL_PAGE,
                    entityType = FrontEnd.EntityType.BUTTON,
                    bizType = FrontEnd.BizType.SPOCK,
                    bikeId = unlockInfo?.bikeId,
                    entityStatus = status)
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // The ad dialog is dismissed with state loss allowed, so it can close even after state has
        // been saved.
        adxDialog?.run {
            this.dismissAllowingStateLoss()
            adxDialog = null
        }
        when(pageType) {
            // Back from pageType 3 starts the unlock page again with the same callback and no
            // UnlockInfo, without firing onBack or finishing this instance.
            3 -> start(this, null, 1, callback)
            else -> {
                callback?.onBack()
                callback = null
                super.onBackPressed()
            }
        }
    }

    /**
     * Only the intent-driven state and the bottom layout are rebuilt here; handleArguments does
     * not run again, so unlockInfo and the ad setup stay as they were.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
        setupBottomLayer()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must exist before handleArguments, whose bindViews reads ui, and
        // setupBottomLayer runs after it because it needs pageType and unlockInfo.
        ui = DataBindingUtil.setContentView(this, R.layout.activity_ebike_unlock_confirm)
        handleArguments(savedInstanceState)

        setupBottomLayer()
    }

    /**
     * The nearby refetch draws fences only above this zoom.
     */
    private val zoomLevel = 17

    private val mapFragment: MidMapFragment
        get() = supportFragmentManager.findFragmentById(R.id.map_fragment) as MidMapFragment

    override val activityHost: ModalHost
        get() = activity as ModalHost

    override fun currentConfig(): OperationConfig? {
        return super.currentConfig()
    }

    override fun buildState(loadingData: HomeNearbyRequest, data: NearbyInfo): HomeNearby {
        return super.buildState(loadingData, data)
    }

    override fun pushLocation(newLocation: Location, mapMove: Boolean) {
        super.pushLocation(newLocation, mapMove)
    }

    val currentLocation: Location
        get() = currentLocation()

    val refreshedConfigOnce: Maybe<OperationConfig>
        get() = loadConfigOnce()

    override fun requestNearby(data: HomeNearbyRequest): io.reactivex.Single<NearbyInfo> {
        // Single.never() neither emits nor fails, so nearby requests through this contract never
        // deliver data here.
        return Single.never()
    }
}
