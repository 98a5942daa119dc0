/*
 * Runs the carpool tab: a ListView with a header view on top, an ad adapter below it, and a trip
 * card for the user's current order. A CarpoolTripPoller, built in onCreate with the trip mode, is
 * started and asked for banners each time the page becomes visible, and stopped when it is hidden.
 * Its listener is this fragment, attached in onViewCreated and cleared in onDestroyView. The
 * listener callbacks implemented here set the header's trip flag, show or hide and bind the card,
 * refresh the ads, or pop a cancellation dialog. Picking a pickup point goes out to
 * PickAPointActivity and returns through onActivityResult.
 */
package com.zallerex.mobikeapp.carpool.index

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.zallerex.android.app.MessageAction
import com.zallerex.infrastructure.basic.BaseLinearLayout
import com.zallerex.infrastructure.dialog.FlowAlertDialog
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.car.api.response.TripDetailBean
import com.zallerex.mobikeapp.car.base.CarBaseFragment
import com.zallerex.mobikeapp.car.trip.CarpoolTripState
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.car.trip.TripConstants
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.carpool.CarPoolDetailActivity
import com.zallerex.mobikeapp.carpool.CarPoolPayActivity
import com.zallerex.mobikeapp.carpool.CarPoolResultActivity
import com.zallerex.mobikeapp.carpool.PickAPointActivity
import com.zallerex.mobikeapp.carpool.index.adapter.CarpoolIndexAdapter
import com.zallerex.mobikeapp.carpool.index.dialog.TimeSelectDialog
import com.zallerex.mobikeapp.carpool.index.model.CarPoolIndexAdModel
import com.zallerex.mobikeapp.model.utils.CropCircleTransformation
import com.zallerex.mobikeapp.widget.LoadingToastView
import com.squareup.picasso.Picasso
import java.util.Date
import timber.log.Timber

class CarPoolUIIndexFragment : CarBaseFragment(), IndexListener, IndexItemListener {

    companion object {
        private val argNameKey = "ARG_NAME"
        private val tripModeKey = "TRIP_MODE"

        /**
         * Keeps name and mode in the arguments bundle so onCreate can read them back after the
         * system recreates the fragment.
         */
        fun newInstance(name: String, tripMode: Int): CarPoolUIIndexFragment {
            val fragment = CarPoolUIIndexFragment()
            val args = Bundle()
            args.putString(argNameKey, name)
            args.putInt(tripModeKey, tripMode)
            fragment.arguments = args
            return fragment
        }

    }


    private lateinit var headerView : CarPoolUIIndexHeader
    private lateinit var adapter : CarpoolIndexAdapter
    /**
     * Cached so onCreateView inflates the layout only once and hands back the same view tree on
     * later calls.
     */
    private var rootView: View? = null
    private var argName: String? = null
    private lateinit var presenter: CarpoolTripPoller
    private var tripMode: Int = RideTabs.CARPOOL
    /**
     * Matched in onActivityResult to tell the pick-point result apart from any other result
     * delivered to this fragment.
     */
    private val pickPointRequestCode: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        argName = arguments?.getString(argNameKey)
        // The elvis only covers a null bundle; a bundle without TRIP_MODE makes getInt return 0,
        // so tripMode becomes 0 rather than RideTabs.CARPOOL.
        tripMode = arguments?.getInt(tripModeKey) ?: tripMode
        // Must come after tripMode is read, because the poller keeps the mode it is built with.
        presenter = CarpoolTripPoller(this, tripMode)
        headerView = CarPoolUIIndexHeader(getZallerexActivity())
        adapter = CarpoolIndexAdapter(getZallerexActivity())
        // The header reports its events, such as location clicks, back to this fragment.
        headerView.carpoolIndexHeader = this
    }

    /**
     * Because the cached rootView is returned again, the ListView inside it may already carry the
     * header when onViewCreated runs again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.carpool_index_ui_fragment, container, false)
        }
        return rootView!!
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with setListener(null) in onDestroyView, so poller callbacks only arrive while a
        // view exists. The header is added only when the list has none, because the reused
        // rootView keeps its header.
        presenter.setListener(this)
        //设置headerView
        requireView().findViewById<ListView>(R.id.carpool_index_ui_recycler_view).takeIf { it.headerViewsCount == 0 }?.addHeaderView(headerView)
        //设置adapter
        requireView().findViewById<ListView>(R.id.carpool_index_ui_recycler_view).adapter = adapter
    }

    override fun onDestroyView() {
        presenter.setListener(null)
        super.onDestroyView()
    }

    /**
     * Polling runs only while the page is visible; onUserVisible starts it again.
     */
    override fun onPageHidden() {
        Timber.d("on fragment hide")
        super.onPageHidden()
        presenter.stop()
    }

    /**
     * On every show the trip card is hidden first, and stays hidden until a poller callback
     * reports an order and makes it visible.
     */
    override fun onUserVisible(isFirstTime: Boolean) {
        Timber.d("on fragment show ${isFirstTime}")
        super.onUserVisible(isFirstTime)
        val tripItemView = requireView().findViewById<BaseLinearLayout>(R.id.ridehailing_carpool_ui_trip_item)
        tripItemView.visibility = View.GONE
        presenter.start()
        presenter.requestBanner()
    }

    /**
     * The current point goes out under "locationA", and the picked point comes back under the same
     * key.
     */
    override fun onLocationClick(point: LocationPoint?, view: View) {
        startActivityForResult(Intent(getZallerexActivity(), PickAPointActivity::class.java).putExtra("locationA", point), pickPointRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Timber.i("onActivityResult called. with $requestCode $resultCode $data")
        // All four checks must pass. A cancelled pick or another request code leaves the header
        // unchanged, while a present extra that reads as null is still passed on.
        if (requestCode == pickPointRequestCode && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("locationA")) {
            val locationA : LocationPoint? = data.getParcelableExtra("locationA")
            headerView.updatePickupPoint(locationA)
        }
    }

    /**
     * Has the same effect as onOrderChanged; only the order of binding and showing the card
     * differs.
     */
    override fun onOrderSelected(trip: TripDetailBean) {
        headerView.booleanHaveTrip = true
        val tripItemView = requireView().findViewById<BaseLinearLayout>(R.id.ridehailing_carpool_ui_trip_item)
        tripItemView.visibility = View.VISIBLE
        bindTripItem(trip)
        Timber.d("init showTripCard")
    }
    override fun onOrderChanged(trip: TripDetailBean) {
        headerView.booleanHaveTrip = true
        bindTripItem(trip)
        val tripItemView = requireView().findViewById<BaseLinearLayout>(R.id.ridehailing_carpool_ui_trip_item)
        tripItemView.visibility = View.VISIBLE
        Timber.d("init showAssignTrip")
    }
    /**
     * Clears the header's trip flag and hides the card, so the header treats the user as having no
     * order.
     */
    override fun onRefresh() {
        headerView.booleanHaveTrip = false
        val tripItemView = requireView().findViewById<BaseLinearLayout>(R.id.ridehailing_carpool_ui_trip_item)
        tripItemView.visibility = View.GONE
        Timber.d("init showInitStatus")
    }

    /**
     * The code is ignored. If the activity has no loading view, nothing happens.
     */
    override fun onItemToggle(code: Int, show: Boolean) {
        val loadingView = getZallerexActivity().findViewById<LoadingToastView>(com.synovia.yi.R.id.loading_toast_view)
        if (loadingView != null) {
            if (show) {
                loadingView.show()
            } else {
                loadingView.hide()
            }
        }
    }

    /**
     * Reuses onItemToggle with a dummy code of 0.
     */
    override fun onVisibilityChanged(visible: Boolean) {
        onItemToggle(0,visible)
    }

    override fun onIndexItemSelected(item: CarPoolIndexAdModel?) {
        if (item != null) {
            // The header gets the first banner when the list is non-empty and null otherwise, for
            // example a null or empty bannerList gives null. A null item clears both the banner
            // and the ad list.
            headerView.hideAd(if ((item.bannerList?.size ?: 0) > 0) item.bannerList?.get(0) else null)
            adapter.updateItems(item.adList)
        } else {
            headerView.hideAd(null)
            adapter.updateItems(emptyList())
        }
    }

    override fun onOrderRemoved(trip: TripDetailBean) {
        // Only a Canceled trip yields text. TYPE_ONE needs bookDuration above 0 and shows it
        // formatted, TYPE_TWO shows the system-cancel text, and every other case gives "". For
        // example, Canceled with TYPE_ONE and bookDuration 0 gives "", so no dialog appears.
        val message = when {
            trip.carpoolTripState == CarpoolTripState.Canceled -> {
                when {
                    trip.cancelType == TripDetailBean.TYPE_ONE -> {
                        if (trip.bookDuration > 0) {
                            getString(R.string.carpool_canceled_order_prompt, TimeSelectDialog.FORMATTER.format(Date(trip.bookDuration)))
                        } else {
                            ""
                        }
                    }
                    trip.cancelType == TripDetailBean.TYPE_TWO -> {
                        getString(R.string.carpool_canceled_order_cancel_system)
                    }
                    else -> ""
                }
            }
            else -> ""
        }
        Timber.d("on canceled order: status:${trip.status}, ${trip.orderId}, ${trip.cancelType}, message: $message")
        // An empty message means this removal needs no notice.
        if (TextUtils.isEmpty(message)) {
            return
        } else if (getZallerexActivity() is ZallerexActivity) {
            // Inside a ZallerexActivity the activity's own showAlert is used, with a single
            // confirm action.
            val dialog: AlertDialog = getZallerexActivity().showAlert(message = message, action = MessageAction(getZallerexActivity().getString(R.string.carpool_canceled_order_confirm)))
        } else {
            // This fallback path needs a context; if the fragment is detached it returns without
            // showing anything.
            val context = context ?: return
            val builder = AlertDialog.Builder(context)
                    .setMessage(message)
                    .setTitle("")
            builder.setPositiveButton(context.getString(R.string.carpool_canceled_order_confirm), DismissClickListener)
            builder.create().show()
        }
    }


    /**
     * A single shared listener whose only job is to dismiss the dialog it is attached to.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Fills the trip card from the trip. bookDuration is treated as epoch milliseconds and is
     * formatted with TimeSelectDialog.FORMATTER in both branches.
     */
    private fun bindTripItem(trip: TripDetailBean){
        val date = Date()
        date.time = trip.bookDuration
        // Only a status equal to INIT shows the waiting image and the waiting text. A null status
        // falls into the driver branch.
        if(trip.status?.let { it == TripConstants.INIT } == true){
            Picasso.with(context?.applicationContext)
                    .load(R.drawable.ridehailing_carpool_index_waiting)
                    .placeholder(R.drawable.ridehailing_carpool_index_waiting)
                    .noFade()
                    .into(requireView().findViewById<ImageView>(R.id.ridehailing_carpool_ui_trip_item_avatar))
            requireView().findViewById<TextView>(R.id.ridehailing_carpool_ui_trip_item_time).text = TimeSelectDialog.FORMATTER.format(date)
            requireView().findViewById<TextView>(R.id.ridehailing_carpool_ui_trip_item_desc).text = context?.getString(R.string.carpool_index_triping_wait)
        }else {
            // The driver avatar is loaded only when driverInfo is non-null; otherwise the
            // ImageView keeps whatever it showed before.
            trip.driverInfo?.apply {
                Picasso.with(context?.applicationContext)
                        .load(driverIcon)
                        .placeholder(R.drawable.avatar_default_login)
                        .noFade()
                        .transform(CropCircleTransformation(context, -1))
                        .fit()
                        .into(requireView().findViewById<ImageView>(R.id.ridehailing_carpool_ui_trip_item_avatar))
            }
            requireView().findViewById<TextView>(R.id.ridehailing_carpool_ui_trip_item_time).text = TimeSelectDialog.FORMATTER.format(date)
            requireView().findViewById<TextView>(R.id.ridehailing_carpool_ui_trip_item_desc).text = context?.getString(R.string.carpool_index_triping_agree)
        }
        // Each bind replaces the click listener, so it always routes with the latest trip. NeedPay
        // opens the pay screen, ShowResult or Canceled open the result screen, and every other
        // state opens the detail screen. Every branch needs orderId and all four plan coordinates
        // to be non-null, because !! throws otherwise.
        requireView().findViewById<BaseLinearLayout>(R.id.ridehailing_carpool_ui_trip_item).setOnClickListener {
            when {
                trip.carpoolTripState.ordinal == CarpoolTripState.ShowPay.ordinal -> {
                    context?.startActivity(CarPoolDetailActivity.LAUNCHER.createIntent(
                            context as Activity,
                            trip.orderId!!,
                            LocationPoint(trip.planStartLat!!, trip.planStartLng!!),
                            LocationPoint(trip.planEndLat!!, trip.planEndLng!!)
                    ))
                }
                // Only this state goes to the payment screen.
                trip.carpoolTripState.ordinal == CarpoolTripState.NeedPay.ordinal -> {
                    context?.startActivity(CarPoolPayActivity.LAUNCHER.createIntent(
                            context as Activity,
                            trip.orderId!!,
                            LocationPoint(trip.planStartLat!!, trip.planStartLng!!),
                            LocationPoint(trip.planEndLat!!, trip.planEndLng!!)
                    ))
                }
                trip.carpoolTripState.ordinal == CarpoolTripState.NeedConfirm.ordinal -> {
                    context?.startActivity(CarPoolDetailActivity.LAUNCHER.createIntent(
                            context as Activity,
                            trip.orderId!!,
                            LocationPoint(trip.planStartLat!!, trip.planStartLng!!),
                            LocationPoint(trip.planEndLat!!, trip.planEndLng!!)
                    ))
                }
                // Both finished states share the result screen.
                trip.carpoolTripState.ordinal == CarpoolTripState.ShowResult.ordinal ||
                        trip.carpoolTripState.ordinal == CarpoolTripState.Canceled.ordinal -> context?.startActivity(CarPoolResultActivity.LAUNCHER.createIntent(
                        context as Activity,
                        trip.orderId!!,
                        LocationPoint(trip.planStartLat!!, trip.planStartLng!!),
                        LocationPoint(trip.planEndLat!!, trip.planEndLng!!)
                ))
                else -> {
                    context?.startActivity(CarPoolDetailActivity.LAUNCHER.createIntent(
                            context as Activity,
                            trip.orderId!!,
                            LocationPoint(trip.planStartLat!!, trip.planStartLng!!),
                            LocationPoint(trip.planEndLat!!, trip.planEndLng!!)
                    ))
                }
            }
        }
    }
}
