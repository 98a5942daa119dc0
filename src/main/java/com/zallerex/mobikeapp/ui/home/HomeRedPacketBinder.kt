/*
 * Connects the home screen's red-packet toggle to the home state model. bind() sets a click
 * handler and three subscriptions: bookingCell enter and exit flip the toggle view, filtered
 * bookingInfoCell changes mark the red packet active, and the riding state shows or hides the
 * toggle layout. From red-packet mode, a click issues a fresh nearby request; from booking info,
 * it enters RedPacketReady. Each click is reported through the event reporter, and also through
 * the host activity when it is a ZallerexActivity.
 */
package com.zallerex.mobikeapp.ui.home

import android.annotation.SuppressLint
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.NearbyInfo
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.databinding.FragmentHomeBinding
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearby
import com.zallerex.mobikeapp.ui.bikecommon.HomeNearbyRequest
import com.zallerex.statetree.StateTreeChange
import io.reactivex.functions.Predicate

/**
 * The class is a handler for red packet state transition
 */
@SuppressLint("CheckResult")
class HomeRedPacketBinder(private val currentLocation: Location,
                          val model: HomeStateController,
                          private val ui: FragmentHomeBinding,
                          private val componentProvider: ModalHost) {
    /**
     * There is one animator per binder, so its active flag and its play-once tip and transfer
     * counters hold across every emission handled here.
     */
    private val transferAnimator = RedPacketTransferAnimator(ui)

    /**
     * Each call adds further subscriptions, so call it once per binder.
     */
    fun bind() {
        // Initialize view
        bindButtonClick(currentLocation)
        // Observe model to change view state
        model.bookingCell.changes.subscribe {
            // Entering red-packet mode flips the toggle forward and hides the tips; leaving flips
            // it back.
            if (it.enter) {
                transferAnimator.startShowAnimation()
            } else {
                transferAnimator.startHideAnimation()
            }
        }
        // The filters run in order and all must pass; only true is ever passed here, so this
        // binder never clears the active flag.
        model.bookingInfoCell.changes
                .filter(RedPacketEnabledFilter())
                .filter(NotRidingFilter())
                .filter(HasRedPacketFilter())
                .subscribe {
                    transferAnimator.setRedPacketActive(true)
                }
        InstanceHolderB.getInstance().ridingState
                .subscribe {
                    // showTransferLayout makes the layout visible only if the red packet was
                    // already marked active; any other riding state hides both the layout and the
                    // tips.
                    if (it is RidingState.NotRiding) {
                        transferAnimator.showTransferLayout()
                    } else {
                        transferAnimator.hideTransferLayout()
                    }
                }
    }

    private fun bindButtonClick(currentLocation: Location) {
        ui.redpacketGeneralTransferLayout.setOnClickListener {
            // When neither cell is active, the click does nothing.
            if (model.bookingCell.isActive) {
                // Red packet mode is active, need to swap to normal state
                trackButtonClick("NORMAL_BIKE_SHOW_BUTTON")
                val state = model.bookingCell.getState<RedPacketReady>()
                // The ready state's parent request centre is used both for the query and for the
                // request, with an empty NearbyInfo.
                model.nearbyRequestSubject.onNext(HomeNearbyRequest(HomeNearby(state.parent.requestCenter, NearbyInfo()), state.parent.requestCenter, false))
            } else if (model.bookingInfoCell.isActive) {
                // The red packet icon should only be shown with the BookingInfo Active
                // Red packet mode need to be switched on. Let's do that with the same
                // booking info parameter.
                trackButtonClick("RED_PACKET_SHOW_BUTTON")
                // Wraps the current HomeNearby so red-packet mode starts from the same nearby data
                // and centre.
                model.bookingCell.setState(RedPacketReady(model.bookingInfoCell.getState<HomeNearby>()))
            }
        }
    }


    /**
     * Ignores the change itself and reads the session flag at each emission.
     */
    private class RedPacketEnabledFilter : Predicate<StateTreeChange<HomeNearby>> {
        override fun test(it: StateTreeChange<HomeNearby>): Boolean {
            return InstanceHolderB.getInstance().userSession.isRedPacketEnabled
        }
    }

    private class NotRidingFilter : Predicate<StateTreeChange<HomeNearby>> {
        override fun test(it: StateTreeChange<HomeNearby>): Boolean {
            // Compares the live riding state value, not anything carried in the change.
            return InstanceHolderB.getInstance().ridingState.getValue() == RidingState.NotRiding
        }
    }

    private class HasRedPacketFilter : Predicate<StateTreeChange<HomeNearby>> {
        override fun test(it: StateTreeChange<HomeNearby>): Boolean {
            // This is the only filter that looks at the emitted data.
            return it.data.nearbyInfo.hasRedPacket
        }
    }

    private fun trackButtonClick(buttonName: String) {
        EventReporter.trackPageEvent(buttonName,
                FrontEnd.PageName.MAIN_PAGE,
                null,
                null,
                null,
                null,
                FrontEnd.EntityType.BUTTON,
                null,
                FrontEnd.BizType.BIKE,
                null,
                null,
                null,
                null,
                null,
                null)

        // Second tracking channel, only when the host activity is a ZallerexActivity; otherwise just
        // the page event is sent.
        val activity = componentProvider.getLifecycleProvider().getActivityOrNull() as? ZallerexActivity
        activity?.also {
            // For RED_PACKET_SHOW_BUTTON the id becomes b_mobaidanche_RED_PACKET_SHOW_BUTTON_mc;
            // userid is empty when no one is logged in.
            activity.writeModelClick(activity, "b_mobaidanche_" + buttonName + "_mc", "c_mobaidanche_MAIN_PAGE",
                    mapOf(
                            "action_type" to "CLICK",
                            "entity_type" to "BUTTON",
                            "userid" to (InstanceHolderB.getInstance().userSession.loginInfo()?.userId
                                ?: ""),
                            "isMigrate" to "1"
                    ))
        }

    }

}
