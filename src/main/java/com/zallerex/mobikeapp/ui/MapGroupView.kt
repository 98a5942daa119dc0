/*
 * Hosts the map fragment in layoutMap and keeps its map implementation in step with the user's
 * location. attachMapFragment picks the SDK implementation from the current location, or from the
 * default location when there is none, and installs a fresh MidMapFragment. When the host is a
 * MainTabActivity, it then watches location every 10 seconds and swaps in a new fragment whenever
 * the expected implementation changes. setMapModel remembers the overlay model so each replacement
 * fragment receives it again. attachMapFragment must run before getMapFragment or setMapModel,
 * because midMapFragment is lateinit.
 */
package com.zallerex.mobikeapp.ui

import android.content.Context
import android.support.v4.app.FragmentManager
import android.util.AttributeSet
import android.widget.FrameLayout
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.map.BaseMapController
import com.zallerex.infrastructure.map.ImplementationType
import com.zallerex.infrastructure.map.fragment.MidMapFragment
import com.zallerex.infrastructure.map.mid.MapOverlayController
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity

class MapGroupView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private lateinit var fragmentManager: FragmentManager
    private lateinit var midMapFragment: MidMapFragment
    private var mapModel: MapOverlayController? = null

    fun attachMapFragment(fragmentManager: FragmentManager) {
        com.dianping.networklog.NetworkLogger.log("launch--------MainTab init+", 3)
        val initialAddress = LocationServices.locationProvider.locationStream.getValue()
        BaseMapController.initSdk(
            ImplementationType.fromLocationAndGooglePlayServiceAvailability(initialAddress
                ?: LocationServices.defaultLocation)
        )
        this.fragmentManager = fragmentManager
        midMapFragment = MidMapFragment()
        // commitNow applies the replace synchronously, so midMapFragment is in place when this
        // method returns.
        fragmentManager.beginTransaction().replace(layoutId, midMapFragment).commitNow()
        (context as? MainTabActivity)?.let { activity ->
            LocationServices.locationProvider
                .observeLocationWhileStarted(activity, 10 * 1000) { latestLocation ->
                    val expectedType = ImplementationType.fromLocationAndGooglePlayServiceAvailability(latestLocation)
                    if (expectedType != midMapFragment.mapType) {
                        BaseMapController.initSdk(expectedType)
                        // The state-loss variants do not throw if the activity has already saved
                        // its state when the location update arrives.
                        fragmentManager.beginTransaction().remove(midMapFragment).commitAllowingStateLoss()
                        midMapFragment = MidMapFragment()
                        fragmentManager.beginTransaction().replace(layoutId, midMapFragment).commitNowAllowingStateLoss()
                        // A new fragment shows nothing until the remembered model is passed to it
                        // again.
                        mapModel?.let {
                            midMapFragment.showMapModel(it)
                        }
                    }
                }
        }
        com.dianping.networklog.NetworkLogger.log("launch--------MainTab init-", 3)
    }

    fun getMapFragment(): MidMapFragment {
        return midMapFragment
    }

    fun setMapModel(mapModel: MapOverlayController) {
        this.mapModel = mapModel
        midMapFragment.showMapModel(mapModel)
    }

    private val layoutId: Int
        get() = R.id.layoutMap
}
