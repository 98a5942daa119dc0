/*
 * Wires the car-sharing tab together. MidMapPresenter draws parking markers and reports loading
 * and selection. MocarIndexViewModel fetches parking details and makes bookings, and
 * ParkingCarPanel shows those details and the use-car button. The rider's state from
 * OrderStateModel drives MocarStatusBanner. Rx subscriptions go to
 * lifecycleProvider.beforeDestroy, and LiveData observers are bound to this fragment.
 */
package com.zallerex.mobikeapp.mocar.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.zallerex.infrastructure.animation.PinLoadingParent
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.activity.pay.DepositSelectActivity
import com.zallerex.mobikeapp.car.base.CarBaseFragment
import com.zallerex.mobikeapp.mocar.api.MocarApi
import com.zallerex.mobikeapp.mocar.api.ensureFaceIdVerified
import com.zallerex.mobikeapp.mocar.data.MocarOpenCity
import com.zallerex.mobikeapp.mocar.data.MocarParkingLocation
import com.zallerex.mobikeapp.mocar.model.OrderStateModel
import com.zallerex.mobikeapp.mocar.model.OrderStateModel.DisplayType
import com.zallerex.mobikeapp.mocar.ui.map.ActionSource
import com.zallerex.mobikeapp.mocar.ui.map.LoadedAction
import com.zallerex.mobikeapp.mocar.ui.map.MapViewport
import com.zallerex.mobikeapp.mocar.ui.map.MidMapPresenter
import com.zallerex.mobikeapp.mocar.ui.map.markerFractory.MocarMarkerFactory
import com.zallerex.mobikeapp.mocar.ui.map.markerFractory.ParkingCountMarkerFactory
import com.zallerex.mobikeapp.mocar.ui.parking.AdBanner
import com.zallerex.mobikeapp.mocar.ui.parking.MocarStatusBanner
import com.zallerex.mobikeapp.mocar.ui.parking.ParkingCarPanel
import com.zallerex.mobikeapp.mocar.viewModel.MocarIndexViewModel
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.modeladx.data.BusinessType

/**
 * The car-sharing tab: the parkings on the map, the picked parking's cars in the panel, the ad
 * banner and the banner of the rider's car-sharing state. "Use car" books the selected car.
 */
class MocarIndexFragment : CarBaseFragment(BusinessType.MotorCar) {

    private lateinit var map: MidMapPresenter
    private lateinit var viewModel: MocarIndexViewModel
    private lateinit var panel: ParkingCarPanel
    private lateinit var statusBanner: MocarStatusBanner

    /**
     * Always gives the map the same MapViewport(0, 0).
     */
    private class MapConfigProvider : ActionSource {
        override fun getAction(): MapViewport = MapViewport(0, 0)
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?): View =
            inflater.inflate(R.layout.mocar_index_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProviders.of(this)[MocarIndexViewModel::class.java]
        panel = ParkingCarPanel(view.findViewById(R.id.bottom_card), view.findViewById(R.id.map_location_button))
        panel.setUseCarListener(View.OnClickListener { useCar() })
        statusBanner = MocarStatusBanner(view.findViewById(R.id.status_banner))
        val adBanner = AdBanner(view.findViewById(R.id.ad_banner), getZallerexActivity())

        view.findViewById<View>(R.id.map_location_button).setOnClickListener {
            // Moves only when a location is known; with none, the tap does nothing.
            LocationServices.locationProvider.locationStream.getValue()?.let { map.moveCamera(it) }
        }
        // A null ad leaves the banner as it was.
        viewModel.adxInfo.observe(this, Observer { it?.let { adBanner.bind(it) } })
        viewModel.parkingDetail.observe(this, Observer { panel.bindParkingDetail(it) })
        viewModel.loadCount.observe(this, Observer {
            // A null count counts as 0, so the dialog is dismissed.
            if ((it ?: 0) > 0) modalUiProvider.blockingProgressDialog() else modalUiProvider.dismissProgressDialog()
        })
        OrderStateModel.displayTypeData.observe(this, Observer { showDisplayType(it) })
        // The map comes last because its loading and selection callbacks use the view model and
        // panel set above.
        initMap(savedInstanceState)
    }

    private fun initMap(savedInstanceState: Bundle?) {
        map = MidMapPresenter(this, requireView().findViewById<FrameLayout>(R.id.mapLayer),
                requireView().findViewById<PinLoadingParent>(R.id.pin_parent), savedInstanceState, null,
                MapConfigProvider(), null, null, null, MocarMarkerFactory(imageLoaderProvider))

        val markerFactory = ParkingCountMarkerFactory(imageLoaderProvider)
        // On entering the loading state, parkings are listed for the loading location's city and
        // handed back as markers. On failure a LoadedAction with null still goes back, so the map
        // gets an answer either way.
        lifecycleProvider.beforeDestroy(map.getMapState().loadingState.observeChanges().subscribe { (enter, loading, _) ->
            if (enter) {
                // The !! throws if an entering state carries no loading value.
                lifecycleProvider.beforeDestroy(MocarApi.listParkingLocations(loading!!.location.cityCode).subscribe({
                    map.dispatchAction(LoadedAction(it.data.list.map { markerFactory.create(it, false) }, markerFactory))
                }, {
                    map.dispatchAction(LoadedAction(null, markerFactory))
                }))
            }
        })

        lifecycleProvider.beforeDestroy(map.getMapState().selectedState.observeChanges().subscribe { (enter, selection, _) ->
            if (enter) {
                // A parking marker asks for its details, with failures shown as a toast; a city
                // marker moves the camera to it; other tags are ignored.
                val tag = selection!!.markerOption.data
                when (tag) {
                    is MocarParkingLocation -> lifecycleProvider.beforeDestroy(
                            viewModel.requestParkingDetail(tag.cityCode, tag.parkingId).subscribe({}, { ErrorHandler.showErrorToast(it) }))
                    is MocarOpenCity -> map.moveCamera(tag.location)
                }
            } else {
                // Leaving the selection clears the model's parking detail, which the panel
                // observes.
                viewModel.clearParkingDetail()
            }
        })
    }

    /**
     * Books the selected car once the face-ID check passes, and opens the booking's detail.
     */
    private fun useCar() {
        // A failed check, or a missing parking, car or location, ends here without any message
        // from this method.
        if (!ensureFaceIdVerified(this)) return
        val parkingId = panel.getParkingId() ?: return
        val car = panel.getSelectedCarInfo() ?: return
        val location = panel.getParkingLocation() ?: return
        // Booking errors show as a toast; on success the new booking's id goes to the detail
        // screen with the STARTED status value.
        lifecycleProvider.beforeDestroy(viewModel.createBooking(parkingId, car.carId, location).subscribe({
            // A booking has no order yet; the detail shows it from OrderStateModel.bookingData.
            startActivity(MocarDetailActivity.createIntent(getZallerexActivity(), it.id, OrderStateModel.OrderStatus.STARTED.value))
        }, { ErrorHandler.showErrorToast(it) }))
    }

    /**
     * NORMAL, UNKNOWN and no state hide the banner; the others name what the rider has to do, with
     * an action where there is a screen for it.
     */
    private fun showDisplayType(type: DisplayType?) {
        // A null type falls through to the else branch.
        when (type) {
            // Each entry pairs a message and button label with the screen its button opens,
            // through showBanner below.
            DisplayType.ID_NEED_UPLOAD -> showBanner("用车前请完成实名认证", "去认证", FaceIdVerifyActivity::class.java)
            DisplayType.ID_VERIFY_FAILED -> showBanner("实名认证未通过", "重新认证", FaceIdVerifyActivity::class.java)
            DisplayType.LICENSE_NEED_UPLOAD -> showBanner("用车前请上传驾驶证", "去上传", MocarDriveIdVerifyActivity::class.java)
            DisplayType.LICENSE_VERIFY_FAILED -> showBanner("驾驶证认证未通过", "重新上传", MocarDriveIdVerifyActivity::class.java)
            // Shown with false and no action; the refunding case below takes the same form.
            DisplayType.ID_VERIFYING -> statusBanner.showBanner(false, "认证信息审核中")
            DisplayType.DEPOSIT_NEED_PAY -> showBanner("用车前请缴纳押金", "去缴纳", DepositSelectActivity::class.java)
            DisplayType.DEPOSIT_REFUNDING -> statusBanner.showBanner(false, "押金退款中")
            else -> statusBanner.showBanner()
        }
    }

    private fun showBanner(desc: String, action: String, screen: Class<*>) {
        // Passes true with an action and a listener; the button starts the given screen from this
        // fragment's ZallerexActivity.
        statusBanner.showBanner(true, desc, action, View.OnClickListener {
            startActivity(Intent(getZallerexActivity(), screen))
        })
    }

    /**
     * Each time the tab shows, the rider's car-sharing state is asked again for the status banner.
     */
    override fun onUserVisible(visible: Boolean) {
        super.onUserVisible(visible)
        // Runs on every call, whether visible is true or false; both results are dropped, errors
        // included, and the banner follows only what displayTypeData emits.
        lifecycleProvider.beforeDestroy(OrderStateModel.initStateCurrent().subscribe({}, {}))
    }
}
