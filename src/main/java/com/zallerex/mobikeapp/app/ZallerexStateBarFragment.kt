/*
 * Fragment base that keeps a state bar filled from two sources: device state evaluated locally by
 * StateBarManager, and server state-bar info fetched for the fragment's business code. Server
 * fetches run on each page show. For the Bike and Spock businesses they also run when the riding
 * state changes kind while the page is shown. Every subscription is passed to the lifecycle
 * provider's beforeDestroy, and errors are ignored. All info goes to one presenter, created lazily
 * per view and dropped in onDestroyView.
 */
package com.zallerex.mobikeapp.app

import android.os.Bundle
import android.view.View
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.api.ebikeRidingApi
import com.zallerex.mobikeapp.common.DeviceStateObservable
import com.zallerex.mobikeapp.data.EBikeRidingState
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.data.StateBarInfo
import com.zallerex.mobikeapp.statebar.StateBarManager
import com.zallerex.mobikeapp.statebar.StateBarPresenter
import com.zallerex.mobikeapp.statebar.StateBarViews
import com.zallerex.modeladx.data.BusinessType

abstract class ZallerexStateBarFragment(private val adBusiness: BusinessType) : ZallerexADxFragment(adBusiness) {

    private var stateClient: DeviceStateObservable? = null

    /**
     * Created on first call and cached, so later calls share one DeviceStateObservable tied to
     * this fragment's lifecycle; requireContext throws if the fragment is detached.
     */
    fun getStateClient() =
            stateClient ?: DeviceStateObservable(lifecycle, requireContext())
                    .also {
                        stateClient = it
                    }

    private var stateBarPresenter: StateBarPresenter? = null

    abstract fun getStateBarViews(): StateBarViews?

    override fun onUserVisible(firstShow: Boolean) {
        // Each show refetches the state bar, so coming back to the page refreshes it.
        super.onUserVisible(firstShow)
        loadStateBar()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When detached there is no context, and no device-state subscription is made for this
        // view.
        context?.let {
            val stateBarManager = StateBarManager(it)
            getStateClient().subscribe({ state ->
                if (state != null) {
                    // A null evaluation, or one without stateBarInfo, leaves the current bar
                    // unchanged.
                    val providerState = stateBarManager.evaluate(state)
                    val stateBarInfo = providerState?.stateBarInfo
                    if (stateBarInfo != null) {
                        applyStateBarInfo(stateBarInfo)
                    }
                }
            }, {
            }).let { getLifecycleProvider().beforeDestroy(it) }
        }

        if (adBusiness == BusinessType.Bike) {
            // Comparing class names lets only a change of riding-state subclass through; updates
            // within the same subclass are filtered out.
            api.riding
                    .distinctUntilChanged { t1: RidingState, t2: RidingState -> t1.javaClass.name == t2.javaClass.name }
                    .subscribe({
                        // Changes while the page is not shown are ignored, since the next
                        // onUserVisible reloads anyway.
                        if (isFragmentShow) {
                            loadStateBar()
                        }
                    }, {
                    }).let { getLifecycleProvider().beforeDestroy(it) }
        }else if (adBusiness == BusinessType.Spock) {
            // Same subclass-change filtering for the Spock business, driven by the e-bike riding
            // stream.
            ebikeRidingApi
                    .distinctUntilChanged { t1: EBikeRidingState, t2: EBikeRidingState -> t1.javaClass.name == t2.javaClass.name }
                    .subscribe({
                        if (isFragmentShow) {
                            loadStateBar()
                        }
                    }, {
                    }).let { getLifecycleProvider().beforeDestroy(it) }
        }
    }

    private fun loadStateBar() {
        // Each call starts a new request keyed by adBusiness.code, and its disposable is released
        // before destroy.
        api.overseaApi.fetchStateBar(adBusiness.code)
                .subscribe({
                    applyStateBarInfo(it)
                }, {
                }).let { getLifecycleProvider().beforeDestroy(it) }
    }

    private fun applyStateBarInfo(info: StateBarInfo) {
        // The presenter is built once per view, on the first info that arrives when both views and context
        // exist; until then info is dropped.
        if (stateBarPresenter == null) {
            getStateBarViews()?.let { views ->
                context?.let { stateBarPresenter = StateBarPresenter(it, this.getLifecycleProvider(), views) }
            }
        }
        stateBarPresenter?.show(info)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing here makes the next view build a fresh presenter bound to its own views.
        stateBarPresenter = null
    }
}
