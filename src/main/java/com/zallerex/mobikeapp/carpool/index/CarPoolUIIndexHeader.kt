/*
 * A header view for the carpool index that collects a pickup and a dropoff point and opens the
 * carpool detail screen once it has both. Pickup is seeded from the location provider by reverse
 * geocoding; tapping the pickup row just hands the current pickup to the listener. Tapping the
 * dropoff row opens address search, and the chosen place becomes the dropoff point. A reverse
 * geocode then fills in its city code and calls startCarpoolIfReady. Both taps first require login
 * and are refused while booleanHaveTrip is true.
 */
package com.zallerex.mobikeapp.carpool.index

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.baidu.middleware.map.LatLng
import com.baidu.middleware.search.OnGetGeocodeResultListener
import com.baidu.middleware.search.ReGeoCodeResult
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.rippleRoundedCorners
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.infrastructure.basic.BaseFrameLayout
import com.zallerex.infrastructure.basic.BaseLinearLayout
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.car.common.ui.AddressSearchActivity
import com.zallerex.mobikeapp.car.map.utils.GeocodeHelper
import com.zallerex.mobikeapp.car.trip.RideTabs
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint
import com.zallerex.mobikeapp.carpool.CarPoolDetailActivity
import com.zallerex.mobikeapp.carpool.index.model.CarPoolAdsBean
import com.zallerex.mobikeapp.model.event.PoiLocation
import com.zallerex.mobikeapp.util.LocationProviderHolder
import com.zallerex.theme.ThemeColors
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber

class CarPoolUIIndexHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Receives pickup taps and the loading state of the dropoff reverse geocode; while null, both
     * are dropped silently.
     */
    var carpoolIndexHeader: IndexItemListener? = null

    private var pickupPoint: LocationPoint? = null
    private var dropoffPoint: LocationPoint? = null

    /**
     * Set from outside; while true, both location rows show the unfinished-trip toast instead of
     * acting.
     */
    var booleanHaveTrip: Boolean = false

    init {
        initView(context)
    }

    fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.carpool_index_ui_header, this, true)

        clipChildren = false

        setupViews()
    }

    private fun setupViews() {
        // Converts 6dp to pixels with rounding, e.g. density 3 gives 3*6+0.5 = 18.5, truncated to
        // 18.
        val radius = (getDensity() * 6 + 0.5f).toInt()

        // 上方的搜索框背景
        val pickupRadii = intArrayOf(radius, radius, 0, 0)
        // The pickup row rounds the two entries the dropoff row leaves square, so the two rows
        // read as one card.
        val dropoff = intArrayOf(0, 0, radius, radius)
        findViewById<BaseLinearLayout>(R.id.ridehailing_location_a_group).setBackgroundDrawable(rippleRoundedCorners(ThemeColors.WHITE, ThemeColors.TRANSLUCENT_BLACK, pickupRadii))
        findViewById<BaseLinearLayout>(R.id.ridehailing_location_b_group).setBackgroundDrawable(rippleRoundedCorners(ThemeColors.WHITE, ThemeColors.TRANSLUCENT_BLACK, dropoff))
        // 下方的tripitem背景
        findViewById<BaseLinearLayout>(R.id.ridehailing_carpool_ui_trip_item).setBackgroundDrawable(rippleRoundedRect(ThemeColors.WHITE, ThemeColors.TRANSLUCENT_BLACK, radius))

        findViewById<BaseLinearLayout>(R.id.ridehailing_location_a_group).setOnClickListener {
            if (!ServiceLocator.instance().userService().isLoggedIn()) {
                ServiceLocator.instance().userService().startLogin(context)
                return@setOnClickListener
            }

            if (booleanHaveTrip) {
                showToast(R.string.ridehailing_init_trip_unfinish_text)
                return@setOnClickListener
            }

            notifyPointChanged(pickupPoint)
        }

        findViewById<BaseLinearLayout>(R.id.ridehailing_location_b_group).setOnClickListener {
            if (!ServiceLocator.instance().userService().isLoggedIn()) {
                ServiceLocator.instance().userService().startLogin(context)
                return@setOnClickListener
            }

            if (booleanHaveTrip) {
                showToast(R.string.ridehailing_init_trip_unfinish_text)
                return@setOnClickListener
            }

            // The view must be created with an Activity context; otherwise this cast throws.
            var activity = context as Activity
            AddressSearchActivity.launcher.startSearch(activity, false, findViewById<View>(R.id.ridehailing_location_card_layout), object : AddressSearchActivity.SearchResultListener {
                override fun onSearchResult(position: PoiLocation, place: String) {
                    findViewById<TextView>(R.id.ridehailing_location_b_edit)?.let {
                        it.text = place
                    }
                    // City code stays empty here until reverseGeocode fills it from the result.
                    dropoffPoint = LocationPoint(position.latitude, position.longitude, "", place)
                    // This request, not the search itself, decides whether the detail screen
                    // opens.
                    reverseGeocode(toLatLng(position))
                }

            })
        }

        val locationProvider = LocationProviderHolder.getProvider()
        // Pickup is only seeded when the provider is already locating and has a last position;
        // otherwise it stays null until updatePickupPoint is called.
        if (locationProvider.isLocating) {
            val lm = LocationProviderHolder.getProvider()
            lm.lastLatLng?.let {

                GeocodeHelper.reverseGeocode(it) {
                    if (it != null) {
                        pickupPoint = LocationPoint(it.toLatLng().latitude, it.toLatLng().longitude, it.citycode, it.address)
                        updatePickupPoint(pickupPoint)
                    } else {
                        // If geocoding returns nothing, falls back to the provider's own location,
                        // with empty strings for a missing city or address.
                        pickupPoint = LocationPoint(lm.location.latitude, lm.location.longitude,
                                lm.getCityName() ?: "", lm.location.address ?: "")
                        updatePickupPoint(pickupPoint)
                    }
                }

            }
        }

    }

    fun toLatLng(poiLocationModel: PoiLocation): LatLng {
        return LatLng(poiLocationModel.latitude, poiLocationModel.longitude)
    }

    /**
     * A null point leaves both the stored pickup and the displayed text unchanged.
     */
    fun updatePickupPoint(point: LocationPoint?, e: Exception? = null) {
        if (point != null) {
            pickupPoint = point
            findViewById<TextView>(R.id.ridehailing_location_a_edit)?.let {
                it.text = point.address
            }
        }
    }

    fun notifyPointChanged(location: LocationPoint?) {
        // The pickup may still be null here if no location was ever resolved.
        carpoolIndexHeader?.onLocationClick(location, findViewById<View>(R.id.ridehailing_location_card_layout))
    }

    private fun reverseGeocode(lng: LatLng) {
        // Brackets the geocode with a true/false pair so the listener can show loading; the false
        // comes back whatever the result.
        carpoolIndexHeader?.onVisibilityChanged(true)
        LocationProviderHolder.getProvider().reverseGeocode(lng, object : OnGetGeocodeResultListener {
            override fun onGetReverseGeoCodeResult(result: ReGeoCodeResult?) {
                carpoolIndexHeader?.onVisibilityChanged(false)
                dropoffPoint?.let {
                    // A null result stops here, so the detail screen is not opened and the dropoff
                    // stays filled in.
                    if (result != null) {
                        it.citycode = result.citycode.toString()
                        findViewById<BaseLinearLayout>(R.id.ridehailing_location_a_group).isEnabled = true
                        findViewById<BaseLinearLayout>(R.id.ridehailing_location_b_group).isEnabled = true

                        startCarpoolIfReady()
                    }
                }
            }
        })
    }

    fun startCarpoolIfReady() {
        // Opens only with both points set; while the pickup was never resolved, a chosen dropoff
        // just waits.
        if (pickupPoint != null && dropoffPoint != null) {
            // 直接转去拼车页面
            Timber.i("checkCanAsk: $pickupPoint $dropoffPoint")

            val activity = context as Activity
            context.startActivity(CarPoolDetailActivity.LAUNCHER.createIntent(activity, pickupPoint!!, dropoffPoint!!, RideTabs.CARPOOL))
            // Only the dropoff is cleared, so the next search reuses the same pickup.
            dropoffPoint = null
            findViewById<TextView>(R.id.ridehailing_location_b_edit).text = ""
        }
    }

    fun hideAd(ad: CarPoolAdsBean?) {
        findViewById<BaseFrameLayout>(R.id.view_ad).visibility = View.GONE
    }

}
