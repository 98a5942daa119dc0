/*
 * Hosts the minibus screen: it inflates a data-bound layout, builds five view controllers over its
 * cards, and feeds them from MinibusViewModel LiveData. onViewCreated sets up in a fixed order: it
 * disables the query button, shows a blocking progress dialog, styles the backgrounds, builds the
 * controllers, subscribes the observers and then calls loadApp. The dialog stays up until
 * appResponse delivers. Once set-up has run, each visibility change refreshes trips and lines.
 * Activity results with codes 65281 and 65282 rebind the route controller with a returned
 * MiniBusAppResponse.
 */
package com.zallerex.mobikeapp.minibus.ui

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.zallerex.android.app.MessageAction
import com.zallerex.android.app.alert
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.rippleRoundedCorners
import com.zallerex.mobi.MiniBusRouteHolder
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexADxFragment
import com.zallerex.mobikeapp.databinding.MinibusRouteBinding
import com.zallerex.mobikeapp.minibus.RecommendLineHolder
import com.zallerex.mobikeapp.minibus.data.MiniBusAppResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusRecommendLineResponse
import com.zallerex.mobikeapp.minibus.data.MiniBusWaitInfoResponse
import com.zallerex.mobikeapp.minibus.viewcontroller.HeadController
import com.zallerex.mobikeapp.minibus.viewcontroller.StateController
import com.zallerex.mobikeapp.minibus.viewcontroller.TicketViewHolder
import com.zallerex.mobikeapp.minibus.viewmodel.MinibusViewModel
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.rxjava.NullableObservable
import com.zallerex.rxjava.OptionalSubject
import com.zallerex.theme.ThemeColors
import kotlinx.android.synthetic.main.fragment_minibus.*
import timber.log.Timber

class MiniBusFragment : ZallerexADxFragment(BusinessType.Minibus) {

    /**
     * The controllers stay null until initControllers runs. Every use goes through ?., so a call
     * made before then is skipped instead of failing.
     */
    private var headController: HeadController? = null
    private var stateController: StateController? = null
    private var configController: MiniBusRouteHolder? = null
    private var protocolController: TicketViewHolder? = null
    private var recommendController: RecommendLineHolder? = null


    private lateinit var minibusVM: MinibusViewModel

    /**
     * Becomes true only after minibusVM is assigned in onViewCreated, so checking it guards
     * onUserVisible against reading the lateinit view model too early. No code here resets it to
     * false.
     */
    private var firstLoad = false

    /**
     * Assigned in onCreateView, which runs before onViewCreated reads ui.timeLayout,
     * ui.cvConfigLayout and the other bound views.
     */
    private lateinit var ui: MinibusRouteBinding

    private val subject = OptionalSubject<Any>()
    private val events: NullableObservable<Any> = subject

    companion object {
        private const val ARG_NAME_KEY = "ARG_NAME"

        private const val TRIP_MODE_KEY = "TRIP_MODE"

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View? {
        // Inflates with attachToRoot false, so the container attaches the returned root itself.
        ui = DataBindingUtil.inflate(inflater, R.layout.fragment_minibus, container, false)
        return ui.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // ViewModelProviders.of(this) scopes the view model to the fragment, so its LiveData
        // outlives a recreated view.
        minibusVM = ViewModelProviders.of(this).get(MinibusViewModel::class.java)


        // The button stays disabled until setQueryEnabled(true). When enabled, a tap opens the
        // calendar in configController.
        btn_query.isEnabled = false

        firstLoad = true

        // This dialog is dismissed only in the appResponse observer.
        getZallerexActivity().blockingProgressDialog()

        setupBackgrounds()

        initControllers()

        observeViewModel()

        minibusVM.loadApp()


    }

    private fun setupBackgrounds() {
        // Converts 6dp to pixels and rounds. At density 3.0: 6*3+0.5=18.5, truncated to 18 px. At
        // density 2.75: 16.5+0.5=17.0, giving 17 px.
        val r = (6 * getDensity()  + 0.5f).toInt()
        val extraTopRadii = intArrayOf(r, r, 0, 0)
        val extraUnchangedRadii = intArrayOf(0, 0, 0, 0)
        val extraBottomRadii = intArrayOf(0, 0, r, r)
        val extraAllRadii = intArrayOf(r, r, r, r)
        // ll_state is rounded on all corners. ll_city is rounded by the top array and ll_forward
        // by the bottom array, while the two station rows stay square between them.
        ll_state
                .setBackgroundDrawable(rippleRoundedCorners(color = null, rippleColor = ThemeColors.TRANSLUCENT_BLACK, roundedCorners = extraAllRadii))
        ll_city
                .setBackgroundDrawable(rippleRoundedCorners(color = null, rippleColor = ThemeColors.TRANSLUCENT_BLACK, roundedCorners = extraTopRadii))
        station_start_buy_layout
                .setBackgroundDrawable(rippleRoundedCorners(color = null, rippleColor = ThemeColors.TRANSLUCENT_BLACK, roundedCorners = extraUnchangedRadii))
        station_end_buy_layout
                .setBackgroundDrawable(rippleRoundedCorners(color = null, rippleColor = ThemeColors.TRANSLUCENT_BLACK, roundedCorners = extraUnchangedRadii))
        ll_forward
                .setBackgroundDrawable(rippleRoundedCorners(color = null, rippleColor = ThemeColors.TRANSLUCENT_BLACK, roundedCorners = extraBottomRadii))

        // The time row only shows an informational alert with one confirm button; it changes no
        // state.
        ui.timeLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                getZallerexActivity().alert(
                        title = getString(R.string.mini_bus_index_dialog_title),
                        message = getString(R.string.mini_bus_index_dialog_message),
                        confirmed = MessageAction(getString(R.string.mini_bus_index_dialog_button))
                )
            }
        })
    }


    private fun initControllers() {

        // The observers make cv_head and cv_state VISIBLE on their first non-null value before
        // binding.
        headController = HeadController(cv_head)

        stateController = StateController(getZallerexActivity(),
                cv_state)

        configController = MiniBusRouteHolder(this, ui.cvConfigLayout)

        protocolController = TicketViewHolder(ui.protocolLayout)

        recommendController = RecommendLineHolder(ui.minibusRecommendGroup)


        btn_query.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                configController?.openCalendar()
            }
        })


    }

    private fun observeViewModel() {

        // The observer is tied to viewLifecycleOwner, so it is removed when the view is destroyed.
        // A null AdxInfo leaves the head card as it was.
        minibusVM.adxInfo.observe(this.viewLifecycleOwner, object : Observer<AdxInfo> {
            override fun onChanged(t: AdxInfo?) {
                t?.let {
                    cv_head.visibility = View.VISIBLE

                    headController?.bind(info = it)
                }
            }
        })


        minibusVM.waitInfo.observe(this.viewLifecycleOwner, object : Observer<MiniBusWaitInfoResponse> {
            override fun onChanged(t: MiniBusWaitInfoResponse?) {
                t?.let {
                    cv_state.visibility = View.VISIBLE

                    stateController?.bind(data = it)
                }
            }
        })


        minibusVM.recommendLine.observe(this.viewLifecycleOwner, object : Observer<MiniBusRecommendLineResponse> {
            override fun onChanged(t: MiniBusRecommendLineResponse?) {
                // A null recommendation hides the group. Non-null data is bound without changing
                // the group's visibility.
                if (null == t) ui.minibusRecommendGroup.visibility = View.GONE
                t?.let {
                    recommendController?.bind(data = it)
                }
            }
        })

        minibusVM.appResponse.observe(this.viewLifecycleOwner, object : Observer<MiniBusAppResponse> {
            override fun onChanged(t: MiniBusAppResponse?) {
                // Runs before the null check, so a null response still clears the blocking dialog.
                getZallerexActivity().dismissProgressDialog()
                t?.let {
                    configController?.bind(data = it)
                }
            }
        })

    }

    override fun onPageHidden() {
        super.onPageHidden()
        Timber.d("on fragment hide")

    }

    override fun onUserVisible(visible: Boolean) {
        super.onUserVisible(visible)
        Timber.d("on fragment show $visible")

        // This runs for both true and false values of visible, but only once onViewCreated has set
        // firstLoad.
        if (firstLoad)
            minibusVM.refreshTripAndLines()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // The extra is looked up under the request code's decimal string, "65281". The cast to
            // MiniBusAppResponse throws ClassCastException if the extra holds another Serializable
            // type.
            65281 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.apply {
                        getSerializableExtra(65281.toString())?.let {
                            configController?.bind(data = it as MiniBusAppResponse)
                        }
                    }
                }
            }
            // Handled the same way as 65281, with the extra keyed "65282".
            65282 -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.apply {
                        getSerializableExtra(65282.toString())?.let {
                            configController?.bind(data = it as MiniBusAppResponse)

                        }
                    }
                }
            }
            // Code 65283 is consumed with no action and is not passed to super.
            65283 -> {

            }
            else -> {
                // Any other request code goes to the base fragment's handling.
                super.onActivityResult(requestCode, resultCode, data)
            }
        }

    }

    /**
     * This is the only place in this class that enables btn_query again after onViewCreated
     * disables it.
     */
    fun setQueryEnabled(enabled:Boolean){
        btn_query.isEnabled = enabled
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
