/*
 * Binds the mini-bus route form: a start and end station picked through address search, a
 * departure time from a time dialog, and the city name from the app response. The two search
 * listeners store each pick as a WGS84 Location and tell the fragment to enable the query once
 * both ends have been picked. The swap button only exchanges the shown names and flips a flag. The
 * stored locations are realigned on the next pick, or exchanged when openCalendar builds the
 * intent for MiniCalendarActivity. Searches, query enabling and the calendar launch all go through
 * the fragment, so they do nothing unless the fragment-taking constructor was used.
 */
package com.zallerex.mobi

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.common.ui.AddressSearchActivity
import com.zallerex.mobikeapp.carpool.index.dialog.TimeSelectDialog
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.minibus.base.ViewBinder
import com.zallerex.mobikeapp.minibus.data.MiniBusAppResponse
import com.zallerex.mobikeapp.minibus.ui.MiniBusFragment
import com.zallerex.mobikeapp.minibus.ui.MiniCalendarActivity
import com.zallerex.mobikeapp.minibus.utils.DateUtils
import com.zallerex.mobikeapp.model.event.PoiLocation
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber
import java.io.Serializable
import java.util.Date

class MiniBusRouteHolder : ViewBinder<MiniBusAppResponse> {

    /**
     * Stays null when only the view constructor is used, and every safe call through it is then
     * skipped.
     */
    private var fragment: MiniBusFragment? = null

    private var startPicked: Boolean = false
    private var endPicked: Boolean = false

    private var cityName: String? = null
    private lateinit var startLocation: Location
    private lateinit var endLocation: Location
    /**
     * Zero means no time has been chosen, and openCalendar then sends the current time instead.
     */
    private var bookTime: Long = 0L
    // true when the start and end stations were exchanged after picking
    private var swapped = false
    /**
     * Hour bounds handed to the time dialog each time it opens.
     */
    private var minHour = 4
    private var maxHour = 15

    /**
     * While swapped is set, the end row shows the place stored in startLocation. So that location
     * moves into endLocation before the new start is stored, and the flag is cleared because the
     * fields match the rows again.
     */
    private val startListener = object : AddressSearchActivity.SearchResultListener {
        override fun onSearchResult(position: PoiLocation, place: String) {
            startPicked = true
            notifySearchEnabled()
            startStationText?.text = place
            if (swapped) {
                endLocation = startLocation
                swapped = false
            }
            startLocation = Location(position.latitude, position.longitude, CoordinateType.WGS84)
        }
    }

    /**
     * Mirrors startListener: while swapped, the start row shows the place stored in endLocation,
     * so that location moves into startLocation before the new end is stored.
     */
    private val endListener = object : AddressSearchActivity.SearchResultListener {
        override fun onSearchResult(position: PoiLocation, place: String) {
            endPicked = true
            notifySearchEnabled()
            endStationText?.text = place
            if (swapped) {
                startLocation = endLocation
                swapped = false
            }
            endLocation = Location(position.latitude, position.longitude, CoordinateType.WGS84)
        }
    }

    private var startContainer: LinearLayout? = null
    private var endContainer: LinearLayout? = null
    private var timeContainer: LinearLayout? = null
    private var cityContainer: LinearLayout? = null

    private var cityText: TextView? = null
    private var startStationText: TextView? = null
    private var endStationText: TextView? = null
    private var swapButton: ImageView? = null
    private var timeText: TextView? = null
    private var timePicker: TimeSelectDialog? = null

    constructor(view: View) : super(view) {
        this.startContainer = view.findViewById(R.id.route_start_container)
        this.endContainer = view.findViewById(R.id.route_end_container)
        this.timeContainer = view.findViewById(R.id.time_container)
        this.cityContainer = view.findViewById(R.id.city_container)

        this.cityText = view.findViewById(R.id.tv_city)
        this.startStationText = view.findViewById(R.id.station_start_buy)
        this.endStationText = view.findViewById(R.id.station_end_buy)
        this.swapButton = view.findViewById(R.id.iv_swap)
        this.timeText = view.findViewById(R.id.tv_start_time)
        // One dialog is created per holder and reused on every click. A pick updates the label and
        // stores the time in bookTime through DateUtils.toMillis.
        this.timePicker = TimeSelectDialog(view.context, object : TimeSelectDialog.TimeSelectListener {
            override fun onTimeSelected(date: Date) {
                Timber.d("on time selected: $date")
                timeText?.text = TimeSelectDialog.FORMATTER.format(date)
                bookTime = DateUtils.toMillis(date)
            }
        })

        // Runs after the view lookups so the containers it checks are already found.
        bindClickListeners()
    }

    constructor(fragment: MiniBusFragment, view: View) : this(view) {
        this.fragment = fragment
    }

    private fun bindClickListeners() {
        this.startContainer?.let {
            it.setOnClickListener {
                // The second argument is true here and false for the end search. A null city code
                // is passed as an empty string.
                AddressSearchActivity.launcher.startSearch(fragment?.activity, true, false, ApiManager.getInstance().cityCode.orEmpty(), startListener)
            }
        }

        this.endContainer?.let {
            it.setOnClickListener {
                AddressSearchActivity.launcher.startSearch(fragment?.activity, false, false, ApiManager.getInstance().cityCode.orEmpty(), endListener)
            }
        }

        this.swapButton?.let {
            it.setOnClickListener {
                // Both rows must have text. Only the labels and the flag change, so swapping twice
                // restores the layout with swapped back to false.
                if (!TextUtils.isEmpty(startStationText?.text) && !TextUtils.isEmpty(endStationText?.text)) {
                    val startName = startStationText?.text
                    val endName = endStationText?.text
                    startStationText?.text = endName
                    endStationText?.text = startName
                    swapped = !swapped
                }
            }
        }

        this.timeContainer?.let {
            it.setOnClickListener {
                // Opens with the current time for both date arguments and the hour bounds held in
                // minHour and maxHour.
                timePicker?.show(Date(), minHour, maxHour, Date(System.currentTimeMillis()))
            }
        }
    }

    private fun notifySearchEnabled() {
        // The query is enabled only after both ends have each been picked at least once. Nothing
        // in this holder resets the flags.
        fragment?.setQueryEnabled(startPicked && endPicked)
    }

    override fun onValueChanged(data: MiniBusAppResponse) {
        // Refreshed from the selected app entry on every data update.
        cityText?.text = data.app.selectedApp.cityName
        cityName = data.app.selectedApp.cityName
    }

    /**
     * Checks login and the chosen time, then opens the calendar with the start, end and time as
     * extras.
     */
    fun openCalendar() {
        // check startLocation, endLocation and bookTime
        if (startLocation != null && endLocation != null) {
            val isLogged = ServiceLocator.getInstance().getPassport().isLoggedIn()
            // If the user is not logged in, login is started and the calendar is not opened, so
            // the user must trigger this again.
            if (!isLogged) {
                ServiceLocator.getInstance().getPassport().login(fragment?.context)
                return
            }

            // warn if user choose the past time
            if (System.currentTimeMillis() > bookTime && bookTime > 0) {
                // For example, with bookTime at 09:00 and the clock at 09:05 the toast is shown; a
                // bookTime of 0 skips this check.
                showToast(fragment?.context?.getString(R.string.mini_bus_index_time_error))
                return
            }
            val intent = Intent(fragment?.context, MiniCalendarActivity::class.java)
            // While swapped, the fields still hold the pre-swap order, so they are exchanged here
            // to match what the rows show.
            if (swapped) {
                intent.putExtra("start_location", endLocation as Serializable)
                intent.putExtra("end_location", startLocation as Serializable)
                intent.putExtra("book_time", if (bookTime == 0L) System.currentTimeMillis() else bookTime)
            } else {
                intent.putExtra("start_location", startLocation as Serializable)
                intent.putExtra("end_location", endLocation as Serializable)
                intent.putExtra("book_time", if (bookTime == 0L) System.currentTimeMillis() else bookTime)
            }
            // Nothing starts when the fragment or its context is missing.
            fragment?.context?.startActivity(intent)
        }
    }
}
