/*
 * Builds the e-bike tab on top of ZallerexStateBarFragment for BusinessType.Spock. Once the view
 * exists, it wires a banner controller to the layout's banner frame and image. It also subscribes
 * StageChangeHandler to the lifecycle stage stream and hands that subscription to
 * lifecycleProvider.beforeDestroy. getStateBarViews looks the bar up in the current view on each
 * call. onRefresh and onBackPressed are entry points that the host calls.
 */
package com.zallerex.mobikeapp.ebike

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.infrastructure.basic.BaseFrameLayout
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.ebikeRidingApi
import com.zallerex.mobikeapp.app.ZallerexStateBarFragment
import com.zallerex.mobikeapp.ebike.logic.AdxBannerController
import com.zallerex.mobikeapp.statebar.StateBarViews
import com.zallerex.modeladx.data.BusinessType
import java.util.concurrent.atomic.AtomicReference

/**
 * The e-bike tab: its state bar and the e-bike banner ad.
 */
class EBikeFragment : ZallerexStateBarFragment(BusinessType.Spock) {

    companion object {
        /**
         * Whether the next unlock confirms in one dialog; unset until set, and reset to false
         * once an unlock is confirmed.
         */
        val spockSwitch = AtomicReference<Boolean>()
    }

    /**
     * Null until onViewCreated, then replaced each time the view is recreated, so it always
     * belongs to the latest view.
     */
    private var banner: AdxBannerController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? =
            inflater.inflate(R.layout.fragment_ebike, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The controller needs the inflated frame and image, so it can only be built here, once
        // the layout exists.
        banner = AdxBannerController(getZallerexActivity(), this,
                view.findViewById<BaseFrameLayout>(R.id.ebike_banner_frame),
                view.findViewById<ImageView>(R.id.ebike_banner))
        // Coming back to the foreground fetches the member info again.
        lifecycleProvider.beforeDestroy(lifecycleProvider.lifecycleStage.subscribe(StageChangeHandler, ErrorLogger))
    }

    override fun getStateBarViews(): StateBarViews? {
        // view is null before onCreateView and after the view is destroyed, so there is no bar
        // then and the caller gets null.
        val bar = view?.findViewById<View>(R.id.ebike_state_bar) ?: return null
        return StateBarViews(bar, bar.findViewById<TextView>(R.id.text), bar.findViewById<TextView>(R.id.action))
    }

    /**
     * Asks the server for the e-bike ride state again.
     */
    fun onRefresh() {
        // Only failures are handled, by ErrorLogger; a successful result is dropped.
        ebikeRidingApi.refreshRidingState().subscribe(EmptyAction::invoke, ErrorLogger)
    }

    /**
     * Returns true when the press was used here: a page this tab opened over itself closes.
     */
    fun onBackPressed(): Boolean = isAdded && childFragmentManager.popBackStackImmediate()
}
