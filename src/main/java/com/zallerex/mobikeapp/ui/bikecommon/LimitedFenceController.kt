/*
 * Subscribes to a stream of stopping-fence data to draw limited-fence and limited-park markers,
 * and on the first emission starts a one-time location check. If the logged-in user's location is
 * inside a current limited fence, that check builds an education dialog. The constructor reads the
 * limited fence config and registers three state-tree observers through the lifecycle provider.
 * Those observers switch map highlight, home pin, route and info panel when a fence or park is
 * selected, and red packet mode clears any selection. start() must be called for anything to be
 * drawn, and dismissedByUser links the dialog button to showDialog.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.android.app.MessageAction
import com.zallerex.android.getDensity
import com.zallerex.android.getAppResources
import com.zallerex.android.setVisibleOrGone
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.locationProvider
import com.zallerex.infrastructure.map.PolygonUtils
import com.zallerex.infrastructure.map.MidMapper
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.BikeStoppingFenceControl
import com.zallerex.mobikeapp.data.LimitedFenceConfig
import com.zallerex.mobikeapp.data.LimitedFenceInfo
import com.zallerex.mobikeapp.ui.home.HomeStateController
import com.zallerex.mobikeapp.ui.home.PrizeCardView
import com.zallerex.mobikeapp.ui.bikecommon.mid.NearbyBikeMidPresenter
import com.zallerex.mobikeapp.ui.i18ncopy.formatCurrency
import com.zallerex.mobikeapp.R
import com.zallerex.rxjava.observeMain
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LimitedFenceController(
        private val stoppingFenceStream: Observable<BikeStoppingFenceControl>?,
        val model: HomeStateController,
        val map: NearbyBikeMidPresenter,
        private val selectionLogic: BikeSelectionInfoView,
        val midGeoSearcher: MidMapper,
        private val activity: ModalHost,
        private val pricePanel: PrizeCardView) {

    /**
     * Stays null until the location check finds the user inside a fence, and is reset to null when
     * the user taps the dialog's button.
     */
    private var dialog: android.support.v7.app.AlertDialog? = null

    /**
     * Set by startLocationCheck, so only the first stream emission sets eduText and starts a
     * check; later emissions only refresh markers.
     */
    private var locationCheckStarted = false
    /**
     * Set once by the dialog's button; after that showDialog returns early for the rest of this
     * controller's life.
     */
    private var dismissedByUser = false
    /**
     * Assigned in the also block of startLocationCheck and disposed by its own subscriber after
     * the first location is handled, so only one location is checked.
     */
    private lateinit var locationDisposable: Disposable
    private var stoppingDisposable: Disposable? = null

    private var eduText = ""
    private var parkingText = ""

    /**
     * Converts 288 dp to pixels, rounded: density 3.0 gives 864.5, which truncates to 864.
     */
    private val dialogWidth = (getDensity() * 288 + 0.5F).toInt()

    private var limitedFenceConfig: LimitedFenceConfig? = null


    /**
     * The config is read once here; later config changes are not picked up by this controller.
     */
    init {
        val configStore = InstanceHolderB.getInstance().configStore
        val config = configStore.currentConfig()
        limitedFenceConfig = config?.lotharJson?.limitedFence
        activity.lifecycleProvider.beforeDestroy(observeLimitedFenceSelection())
        activity.lifecycleProvider.beforeDestroy(observeLimitedParkSelection())
        activity.lifecycleProvider.beforeDestroy(observeRedPacketMode())
    }

    /**
     * Returns null when the stream is null; disposing the returned subscription clears both marker
     * sets by passing empty lists.
     */
    fun start() = stoppingFenceStream
            ?.doOnDispose {
                map.refreshMarkers(true,
                        limitedFence = emptyList(),
                        limitedPark = emptyList())
            }
            ?.subscribe({
                // Refreshed on every emission and passed to the fence info panel when a fence is
                // selected.
                parkingText = it.limitParkingSMPLContent ?: ""

                // eduText is captured only from the emission that starts the location check, so
                // later content changes do not reach the dialog.
                if (!locationCheckStarted) {
                    eduText = it.limitNoParkingContent ?: ""

                    map.refreshMarkers(
                            limitedFence = it.limitedFence,
                            limitedPark = it.limitedPark)

                    startLocationCheck()
                } else {
                    map.refreshMarkers(
                            limitedFence = it.limitedFence,
                            limitedPark = it.limitedPark)
                }
            }, ErrorIgnorer)
            .also {
                stoppingDisposable = it
            }

    /**
     * Only hides the dialog and keeps the reference, so showDialog can show it again.
     */
    fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * Does nothing when no dialog was ever created or the user has already confirmed it.
     */
    fun showDialog() {
        if (dismissedByUser) {
            return
        }
        dialog?.show()
    }

    // Creates the education dialog once a logged-in user's location lies inside a limited fence.
    private fun startLocationCheck(): Disposable {
        // Set before subscribing, so a second stream emission cannot start another check even if
        // this one never finds a location.
        locationCheckStarted = true
        // startWith feeds the current location first, so the check need not wait for a new fix;
        // the filter drops locations while logged out, so the check waits for login.
        val locations = locationProvider.locationStream()
                .startWith(locationProvider.locationStream().current())
                .filter(LocationLoginFilter)
        return activity.lifecycleProvider.displayWhileStarted(locations)
                .subscribeOn(Schedulers.io())
                .observeMain()
                .subscribe {
                    // Only the first location that passes the filter is tested; if it lies outside
                    // every fence, no dialog is created for this controller.
                    if (isLocationInFences(it, map.currentLimitedFences())) {
                        dialog = createDialog()
                    }
                    locationDisposable.dispose()
                }
                .also {
                    locationDisposable = it
                }
    }

    /**
     * The dialog cannot be cancelled, so only its button closes it for good. If the fragment is
     * not showing, the dialog is dismissed at once and stays hidden until showDialog is called.
     */
    private fun createDialog(): android.support.v7.app.AlertDialog {
        val eduView = createEduView()
        return activity.modalUiProvider
                .showAlertDialog(
                        message = eduView,
                        positive = MessageAction(
                                message = getAppResources().getString(R.string.zallerex_limited_got_it)!!,
                                callback = {
                                    dismissedByUser = true
                                    dialog = null
                                }),
                        isCancelable = false,
                        dialogWidth = dialogWidth
                )
                .apply {
                    if (!activity.isFragmentShow) {
                        dismiss()
                    }
                }
    }

    @SuppressLint("InflateParams")
    private fun createEduView(): View {
        // Inflated with a null parent, which is why the lint check is suppressed.
        val eduView = LayoutInflater.from(activity.lifecycleProvider.getActivity())
                .inflate(R.layout.dialog_limited_fence_edu, null)
        val eduImage = eduView.findViewById<ImageView>(R.id.limited_fence_edu_iv)
        val eduTextView = eduView.findViewById<TextView>(R.id.limited_fence_edu_tv)
        // If the config or its fine is null, the text view keeps its inflated content and no text
        // is set.
        var fine: Long? = null
        limitedFenceConfig?.let {
            activity.imageLoaderProvider.picasso.load(it.limitedEduWindowPic ?: "").asBitmap().into(eduImage)
            fine = it.limitedFine
        }
        fine?.let {
            try {
                // No %s shows eduText as is, exactly one %s inserts the formatted fine, and two or
                // more hide the text. For example, "Fine %s" with a fine of 5 becomes "Fine "
                // followed by the region's currency form of 5.
                if (!eduText.contains("%s")) {
                    eduTextView.text = eduText
                } else {
                    val first = eduText.indexOf("%s")
                    val second = eduText.indexOf("%s", first + 2)
                    if (second == -1) {
                        val moneyText = InstanceHolderB.getInstance().regionStore.currentRegion().currency.formatCurrency(it)
                        eduTextView.text = String.format(eduText, moneyText)
                    } else {
                        eduTextView.setVisibleOrGone(false)
                    }
                }

            } catch (e: Exception) {
                eduTextView.setVisibleOrGone(false)
            }

        }
        return eduView
    }

    /**
     * Returns false for a null or empty list; otherwise returns true when the point lies in any
     * fence's geoJson polygon. The inner return exits the whole function, and the elvis only
     * covers a null list.
     */
    private fun isLocationInFences(location: Location, list: List<LimitedFenceInfo>?): Boolean {
        return list?.run {
            return if (isEmpty()) {
                false
            } else {
                any {
                    PolygonUtils.isPointInPolygon(it.geoJson, location)
                }
            }
        } ?: false
    }

    /**
     * First leaves the detail and map-state cells, entering the nearby cell with a flag built from
     * the current nearby root state. Then an entered selection hides the price panel, highlights
     * the fence and shows its info; an update without entering only unhighlights it; otherwise it
     * unhighlights and hides the divider.
     */
    private fun observeLimitedFenceSelection() = model.limitedFenceSelected.changes().subscribe {
        if (model.detailCell.isActive()) {
            model.nearbyCell.enter(HomeNearbyFlag(model.nearbyRoot.currentState() as HomeNearby))
        }
        if (model.mapStateCell.isActive()) {
            model.mapStateCell.exitToParent()
        }
        if (it.update && !it.enter) {
            map.showItemSelected(it.data.limitedFenceInfo, false)
        } else if (it.enter) {
            hidePricePanel()
            map.showItemSelected(it.data.limitedFenceInfo, true)
            selectionLogic.showLimitedFenceInfo(parkingText, it.data.limitedFenceInfo, midGeoSearcher)
        } else {
            map.showItemSelected(it.data.limitedFenceInfo, false)
            selectionLogic.hideDivider()
        }
    }

    /**
     * Mirrors the fence observer, but also updates the home pin and route attachment, passing true
     * only when the selection is entered.
     */
    private fun observeLimitedParkSelection() = model.limitedParkSelected.changes().subscribe {
        if (model.detailCell.isActive()) {
            model.nearbyCell.enter(HomeNearbyFlag(model.nearbyRoot.currentState() as HomeNearby))
        }
        if (model.mapStateCell.isActive()) {
            model.mapStateCell.exitToParent()
        }
        if (it.update && !it.enter) {
            map.updateHomePinAndRoute(false, it.data.homePinAndRouteAttachment, it.data.limitedParkInfo)
            map.showItemSelected(it.data.limitedParkInfo, false)
        } else if (it.enter) {
            map.updateHomePinAndRoute(true, it.data.homePinAndRouteAttachment, it.data.limitedParkInfo)
            hidePricePanel()
            map.showItemSelected(it.data.limitedParkInfo, true)
            selectionLogic.showLimitedParkInfo(it.data.limitedParkInfo, midGeoSearcher)
        } else {
            map.updateHomePinAndRoute(false, it.data.homePinAndRouteAttachment, it.data.limitedParkInfo)
            map.showItemSelected(it.data.limitedParkInfo, false)
            selectionLogic.hideDivider()
        }
    }

    /**
     * The fence selection is checked first, so at most one selection is exited per change.
     */
    private fun observeRedPacketMode() = model.redPacketMode.changes().subscribe {
        if (model.limitedFenceSelected.isActive()) {
            model.limitedFenceSelected.exitToParent()
        } else if (model.limitedParkSelected.isActive()) {
            model.limitedParkSelected.exitToParent()
        }
    }

    private fun hidePricePanel() {
        if (pricePanel.isShowing()) {
            pricePanel.hide()
        }
    }
}
