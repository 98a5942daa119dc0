/*
 * Builds the bike tab's map and panels once its view exists, and wires them to each other and to
 * the ride stream. onCreateView inflates the binding. onViewCreated then picks one map
 * implementation type, builds the nearby-bike presenter with this fragment serving its callback
 * roles, and hands that presenter to the map presenter along with the award and riding panels.
 * Ride states from api.riding drive the riding panel, and Bluetooth reports can ask for a fresh
 * ride state. Public entry points check the lateinit fields first, because they can be called
 * before the view is created.
 */
package com.zallerex.mobikeapp.ui.home

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zallerex.android.getPositionRelativeTo
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.MidMapStatus
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.infrastructure.map.fragment.HasMapPresenter
import com.zallerex.infrastructure.map.mid.MapOverlayController
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexStateBarFragment
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.data.MplInfo
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.OperationConfig
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.databinding.FragmentHomeBinding
import com.zallerex.mobikeapp.statebar.StateBarViews
import com.zallerex.mobikeapp.ui.bikecommon.BikeUnlockPresenter
import com.zallerex.mobikeapp.ui.bikecommon.ParkAreaAwardSelectionPanel
import com.zallerex.mobikeapp.ui.bikecommon.mid.NearbyBikeMidPresenter
import com.zallerex.mobikeapp.ui.bikecommon.mid.MapListener
import com.zallerex.mobikeapp.ui.bikecommon.mid.RangeProvider
import com.zallerex.mobikeapp.ui.bikecommon.mid.MarkerClickCallback
import com.zallerex.mobikeapp.ui.bikecommon.mid.Toggleable
import com.zallerex.mobikeapp.ui.bikecommon.mid.ViewportRange
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.modeladx.data.BusinessType

/**
 * The bike tab of the main screen: the map of nearby bikes, parking and red-packet areas, the
 * scan-to-unlock button, and the unlocking and riding panel.
 */
class HomeFragment : ZallerexStateBarFragment(BusinessType.Bike), RangeProvider, Toggleable, MapListener,
        MarkerClickCallback, SplashConfigProvider, HasMapPresenter {

    /**
     * Set in onCreateView, so getStateBarViews returns null until then instead of throwing.
     */
    private lateinit var ui: FragmentHomeBinding
    /**
     * Created with the fragment, before any view exists, and passed to the map presenter as its
     * state controller.
     */
    private val model: HomeStateController = HomeFragmentStateFactory()
    private lateinit var midGeoSearcher: MidMapper
    private lateinit var bikeMap: NearbyBikeMidPresenter
    private lateinit var ridingLayout: RidingLayoutLogic
    private lateinit var parkAwardPanel: ParkAreaAwardSelectionPanel
    private lateinit var mapPresenter: HomeMapPresenter
    private lateinit var unlockPresenter: BikeUnlockPresenter

    /**
     * Map clicks and drags act only while this is true; the riding panel turns it off while it
     * is expanded over the map.
     */
    private var mapEnabled = true
    /**
     * Null until the first Bluetooth report, so that first report can never count as Bluetooth
     * coming back on.
     */
    private var bluetoothOn: Boolean? = null
    /**
     * The ride state last passed to showRidingState, or null before any has arrived; it separates
     * a finished ride from a repeated NotRiding, and updateBluetoothState reads it.
     */
    private var lastRidingState: RidingState? = null

    override fun currentConfig(): OperationConfig? = loadConfig()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        ui = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false)
        ui.setLifecycleOwner(this)
        return ui.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // One implementation type is chosen from the current location and used for both the mapper
        // and the nearby-bike presenter, so the two build against the same kind of map.
        val implementationType = ImplementationType.fromLocationAndGooglePlayServiceAvailability(currentLocation())
        midGeoSearcher = MidMapper.create(implementationType)
        // This fragment is passed as the host and again for each callback interface it implements:
        // range, toggle, map listener and marker click.
        bikeMap = NearbyBikeMidPresenter(this, implementationType, ui.mapLayer, midGeoSearcher, this, this, this, this)

        parkAwardPanel = ParkAreaAwardSelectionPanel(this, ui.parkAwardLayerHolder, ui.parkAwardLayer)
        // The callback reads the ridingLayout field when it runs, so it must not fire inside this
        // constructor, before the assignment has finished.
        ridingLayout = RidingLayoutLogic(this, ui.ridingStub) { ridingLayout.setExpanded(true) }
        // Built last among the map parts because it takes bikeMap, the award panel and the riding
        // panel, so all three must already exist.
        mapPresenter = HomeMapPresenter(this, bikeMap, model, parkAwardPanel, ridingLayout, null)
        unlockPresenter = BikeUnlockPresenter(this, ui.unlockButtonLayer, RideTabs.BIKE)
                .setNvStateManager(getStateClient())

        // The panel follows the ride: it is shown while a bike is reserved, unlocking or ridden,
        // and reset when no ride is left.
        lifecycleProvider.beforeDestroy(api.riding.subscribe({ state -> state?.let { showRidingState(it) } }, HomeFragmentErrorHandler))
        // Coming back to the foreground fetches the ride again.
        lifecycleProvider.beforeDestroy(lifecycleProvider.lifecycleStage.subscribe(HomeFragmentAppEventListener, HomeFragmentErrorIgnorer))
    }

    private fun showRidingState(state: RidingState) {
        // The previous state is kept before the field is replaced, so the transition can be
        // judged.
        val previous = lastRidingState
        lastRidingState = state
        // A reset happens only on a change into NotRiding. For example, Riding then NotRiding
        // resets the panel, while NotRiding after NotRiding, or a first NotRiding with no earlier
        // state, leaves it untouched.
        if (state is RidingState.NotRiding) {
            if (previous != null && previous !is RidingState.NotRiding) {
                ridingLayout.reset()
            }
        } else {
            // Only a change seen while the tab is shown is animated.
            ridingLayout.updateState(state, isFragmentShow)
        }
    }

    /**
     * The main screen shows this controller on its one map while the tab is shown.
     */
    override fun getMapPresenter(): MapOverlayController = bikeMap.mapState

    override fun getStateBarViews(): StateBarViews? {
        // Null before onCreateView, and the caller must handle that.
        if (!this::ui.isInitialized) return null
        val bar = ui.statusBarLayer
        return StateBarViews(bar.root, bar.text, bar.action)
    }

    /**
     * A parking lot sent from elsewhere (a push or another screen) is selected on the map as if
     * the rider had tapped it.
     */
    fun handleMplAction(info: MplInfo) {
        // Before the view is created, the parking lot is dropped, not queued.
        if (!this::mapPresenter.isInitialized) return
        mapPresenter.onNearbyItemSelected(info)
        dialogs().showMplDialog()
    }

    fun openQrScanner() {
        permissionsProvider.openQrScanner()
    }

    /**
     * Fetches the ride again, so the panel and the map show the current state.
     */
    fun onRefresh() {
        // Touches no view field, so it can be called before the view exists.
        InstanceHolderB.getInstance().ridingStore().refreshRideState()
    }

    /**
     * Returns true when the press was used here: an expanded riding panel collapses, and a shown
     * parking award selection closes.
     */
    fun onBackPressed(): Boolean {
        // False before the view exists, which leaves back handling to the caller.
        if (!this::parkAwardPanel.isInitialized) return false
        // The award selection is checked first, so with both open, one press clears the selection
        // and the next collapses the panel.
        if (parkAwardPanel.selectionSubject.value == true) {
            parkAwardPanel.clearSelection()
            return true
        }
        // A disabled map is taken to mean the panel is expanded; collapsing it and re-enabling the
        // map together let the following press fall through to the caller.
        if (!mapEnabled) {
            ridingLayout.setExpanded(false)
            mapEnabled = true
            return true
        }
        return false
    }

    /**
     * The lock talks over Bluetooth, so a ride in progress is fetched again once Bluetooth comes
     * back on; the first report only records the state.
     */
    fun updateBluetoothState(on: Boolean) {
        val previous = bluetoothOn
        bluetoothOn = on
        // Refreshes only on an off-to-on change during a ride. Null to true and true to true do
        // nothing, and so does a change while lastRidingState is null or NotRiding.
        if (previous == false && on && lastRidingState != null && lastRidingState !is RidingState.NotRiding) {
            onRefresh()
        }
    }

    override fun onResult(item: Any) {
        // Items that are not a NearbyItem, or that arrive before the view exists, are ignored.
        if (item is NearbyItem && this::mapPresenter.isInitialized) {
            mapPresenter.onNearbyItemSelected(item)
        }
    }

    /**
     * Map feature changes are not acted on by this tab.
     */
    override fun onFeatureChanged(status: MidMapStatus) {
    }

    override fun setEnabled(enabled: Boolean) {
        mapEnabled = enabled
    }

    override fun isEnabled(): Boolean = mapEnabled

    /**
     * The map's usable range reaches from the top down to the unlock button.
     */
    override fun getViewportRange(): ViewportRange {
        val pinView = bikeMap.getPinView()
        // With no pin view the bottom is 0, which gives an empty range. Otherwise it is the pin
        // view's y position relative to the unlock layer's parent, and that parent must be a View
        // or the cast throws.
        val bottom = if (pinView != null) (ui.unlockButtonLayer.root.parent as View).getPositionRelativeTo(pinView).y else 0
        return ViewportRange(0, bottom)
    }
}
