/*
 * Lets the user choose one location, from the map or from address search, and returns it to the
 * caller as the "locationA" extra with RESULT_OK. A LocationPoint passed in under the same key
 * sets the shown addresses, the map's last location and the current selection. Map callbacks and
 * the search result both update selectedPoint and the two address lines. The confirm button reads
 * selectedPoint and finishes only when it is non-null. The map holder and presenter are created in
 * onCreate and follow the activity through resume, pause, state saving and destroy.
 */
package com.zallerex.mobikeapp.carpool

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.middleware.map.LatLng
import com.zallerex.android.getDensity
import com.zallerex.android.setVisibleOrGone
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.infrastructure.basic.BaseImageView
import com.zallerex.infrastructure.basic.BaseTextView
import com.zallerex.infrastructure.theme.ThemeColors
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ToolbarConfig
import com.zallerex.mobikeapp.app.noShowTitleToolbarConfig
import com.zallerex.mobikeapp.car.common.ui.AddressSearchActivity
import com.zallerex.mobikeapp.car.map.MapHolder
import com.zallerex.mobikeapp.car.map.MyLocationController
import com.zallerex.mobikeapp.car.map.NearbyCarMapPresenter
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.model.event.PoiLocation

class PickAPointActivity : ZallerexActivity(), MyLocationController.MyLocationCallbacks {
    /**
     * Assigned only inside onCreate when the map container is found; the lifecycle methods below
     * use it without a check.
     */
    private lateinit var mapHolder: MapHolder
    private lateinit var mapPlanningView: NearbyCarMapPresenter

    /**
     * Null means there is nothing to confirm yet. It is set by the map callback, the search result
     * or the incoming extra.
     */
    private var selectedPoint: LocationPoint? = null
    /**
     * Runs when the map settles on a point. The lines fall back to empty and to a single space,
     * and confirm is shown even when the point is rejected for having no address.
     */
    override fun onPointSelected(
        location: LatLng,
        cityCode: String,
        address: String?,
        fullAddress: String?
    ) {
        findViewById<TextView>(R.id.ridehailing_location_a_edit_1st)?.let {
            it.text = address ?: ""
        }
        findViewById<TextView>(R.id.ridehailing_location_a_edit_2nd)?.let {
            it.text = fullAddress ?: " "
        }
        // A point without an address cannot be confirmed
        selectedPoint =
            if (address.isNullOrEmpty()) null else LocationPoint(
                location.latitude,
                location.longitude,
                cityCode,
                address ?: "",
                fullAddress
            )
        findViewById<BaseTextView>(R.id.ridehailing_confirm)?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.carpool_pickapoint)
        findViewById<FrameLayout>(R.id.mapview_container)?.let {
            mapHolder = MapHolder(this)

            // Restores the map from the bundle that onSaveInstanceState stores under
            // "carMapStatus"; on a fresh start that bundle is null.
            mapHolder.createMapView(
                it,
                findViewById<LinearLayout>(R.id.search_center_overlay),
                savedInstanceState?.getBundle("carMapStatus")
            )
            mapPlanningView = NearbyCarMapPresenter(mapHolder, this)
        }
        // The corner radius is 16dp in pixels, rounded: at density 2.0, 16*2+0.5 = 32.5 truncates
        // to 32.
        findViewById<BaseTextView>(R.id.ridehailing_confirm).background =
            rippleRoundedRect(
                ThemeColors.grey8,
                Color.WHITE,
                (16 * getDensity() + 0.5f).toInt()
            )
        findViewById<BaseTextView>(R.id.ridehailing_confirm)?.setOnClickListener {
            // A tap while no point is selected leaves the activity open.
            getSelectedPoint()?.let {
                setResult(
                    Activity.RESULT_OK,
                    Intent().putExtra(
                        "locationA",
                        it
                    )
                )
                finish()
            }
        }
        findViewById<TextView>(R.id.start_address).text = getString(R.string.ridehailing_init_loction_premier_a2)
        findViewById<TextView>(R.id.start_address).setOnClickListener {
            AddressSearchActivity.launcher.startSearch(
                this,
                true,
                object : AddressSearchActivity.SearchResultListener {
                    override fun onSearchResult(position: PoiLocation, place: String) {
                        // Search results carry no city code, so the point is stored with an empty
                        // one.
                        val point = LocationPoint(
                            position.latitude,
                            position.longitude,
                            "",
                            place
                        )
                        // The selection and address lines are updated directly, and then the
                        // presenter is moved to the searched coordinates.
                        setSelectedPoint(point)
                        showAddresses(point)
                        mapPlanningView.setAPointLocation(
                            LatLng(
                                position.latitude,
                                position.longitude
                            )
                        )
                    }
                }
            )
        }
        findViewById<BaseImageView>(R.id.map_location_button)?.setOnClickListener {
            // Resets the map to the device location and reveals confirm, without changing
            // selectedPoint here.
            mapPlanningView.resetAPointToMyLocation(true)
            findViewById<BaseTextView>(R.id.ridehailing_confirm)?.visibility = View.VISIBLE
        }
        val locationA = intent.getParcelableExtra<LocationPoint>("locationA")
        locationA?.let {
            showAddresses(it)
            mapPlanningView.lastLocation = it.toLatLng()
        }
        // The incoming point becomes the selection as is, so confirm can return it without any map
        // interaction.
        selectedPoint = locationA
        supportActionBar?.setDisplayShowTitleEnabled(false)
    }
    /**
     * The my-location button is visible only while the camera is locked.
     */
    override fun onCameraLocked(locked: Boolean) {
        findViewById<BaseImageView>(R.id.map_location_button)?.let {
            it.setVisibleOrGone(locked)
        }
    }

    /**
     * Whatever isSearching is, the lines get the loading text and confirm is hidden (INVISIBLE
     * keeps its space). Only the location button depends on the flag and is visible when not
     * searching.
     */
    override fun onSearchStateChanged(isSearching: Boolean) {
        findViewById<TextView>(R.id.ridehailing_location_a_edit_1st)?.let {
            it.text = getString(R.string.zallerex_loading_toast_default_text)
        }
        findViewById<TextView>(R.id.ridehailing_location_a_edit_2nd)?.let {
            it.text = " "
        }
        findViewById<BaseTextView>(R.id.ridehailing_confirm)?.let {
            it.visibility = View.INVISIBLE
        }
        onCameraLocked(!isSearching)
    }
    override fun getToolbarConfig(): ToolbarConfig {
        return noShowTitleToolbarConfig
    }
    /**
     * Both the home arrow and the search action close the screen without setting a result; super
     * still runs, and its value is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        if (id == android.R.id.home || id == R.id.action_search) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_search, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The second line falls back to the short address when fullAddress is null.
     */
    private fun showAddresses(point: LocationPoint) {
        findViewById<TextView?>(R.id.ridehailing_location_a_edit_1st)?.let {
            it.text = point.address
        }

        findViewById<TextView?>(R.id.ridehailing_location_a_edit_2nd)?.let {
            it.text = point.fullAddress ?: point.address
        }
    }

    /**
     * The map state is nested under "carMapStatus", the key that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val bundle = Bundle()
        mapHolder.saveState(bundle)
        outState.putBundle("carMapStatus", bundle)
    }

    override fun onResume() {
        super.onResume()
        // The holder resumes before the presenter's pending operations are flushed; onPause
        // reverses the order and pauses the presenter first.
        mapHolder.resume()
        mapPlanningView.flushPendingOps()
    }

    override fun onPause() {
        super.onPause()
        mapPlanningView.pause()
        mapHolder.pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        mapHolder.destroy()
    }

    fun getSelectedPoint() : LocationPoint? { return selectedPoint
    }

    fun setSelectedPoint(point: LocationPoint?) {selectedPoint = point}
}
