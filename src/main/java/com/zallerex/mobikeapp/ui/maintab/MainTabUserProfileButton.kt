/*
 * Drives the profile icon in the action bar. It redraws the icon on login-state emissions and on
 * flagged-value events. On click it writes analytics, then, once the login guard passes, either
 * opens the personal web page or toggles the drawer. A second login subscription feeds the
 * drawer-lock consumer. Both subscriptions and the event-bus unregistration are handed to the
 * activity's destroy hooks.
 */
package com.zallerex.mobikeapp.ui.maintab

import android.widget.ImageView
import com.zallerex.android.getDensity
import com.zallerex.android.getAppResources
import com.zallerex.android.graphics.centered
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.android.app.doOnDestroy
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.model.event.FlaggedValueEvent
import com.zallerex.mobikeapp.ui.LoginGuards
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainTabUserProfileButton(val activity: ZallerexActivity, drawer: HomeDrawerLogic, private val homeView: ImageView) {


    init {
        // Each emission only triggers a redraw; the emitted value is ignored, because updateIcon
        // reads the flags directly.
        InstanceHolderB.getInstance().login.loggedInObservable()
                .subscribe { updateIcon() }.apply {
                    activity.beforeDestroy(this)
                }
        homeView.setOnClickListener {
            EventReporter.trackPageEvent("BANNER_BUTTON", FrontEnd.PageName.MAIN_PAGE)
            with(activity) { writeModelClick("b_mobaidanche_USER_PROFILE_BUTTON_mc", "c_mobaidanche_MAIN_PAGE", mapOf(
                    "action_type" to "CLICK",
                    "entity_type" to "BUTTON",
                    "userid" to (InstanceHolderB.getInstance().login.loginInfo?.userId ?: ""),
                    "isMigrate" to "1")
            ) }
            if (LoginGuards.ensureLoggedIn(activity.lifecycleProvider)) {
                // This is reached only after the guard passes, and this second check decides
                // between the web page and the drawer.
                if (InstanceHolderB.getInstance().isLoggedIn()) {
                    activity.startActivity(BaseWebViewActivity.createIntent(
                            "",
                            H5UrlBuilder.buildPersonalUrl()))
                } else {
                    drawer.toggleDrawer()
                }
            }

            // The click clears flag 30, one of the red-dot flags. The icon keeps its look until
            // the next login emission or flagged-value event calls updateIcon.
            if (InstanceHolderB.getInstance().flagStore.getFlag(30)) {
                InstanceHolderB.getInstance().flagStore.setFlag(30, false)
            }
        }
        this.activity.beforeDestroy(InstanceHolderB.getInstance().login.loggedInObservable().subscribe(
                MainTabUserProfileLoginConsumer(drawer)))
        // Registration happens before the first updateIcon, so any flagged-value event posted from
        // now on triggers a redraw.
        registerEventBus()
        updateIcon()
    }

    private fun updateIcon() {

        val flags = InstanceHolderB.getInstance().flagStore
        // The red dot shows if any one of flags 9, 10, 20 or 30 is set.
        var showRedDot = flags.getFlag(9)
                || flags.getFlag(10)
                || flags.getFlag(20)
                || flags.getFlag(30)

        val iconDrawable = if (showRedDot) {
            val messageRedDotDrawable = getAppResources().getDrawable(R.drawable.home_ab_user_profile_red_dot)!!
            // The red-dot icon is scaled to a 32 dp square; for example, density 2 gives 64.5,
            // truncated to 64 px. The plain icon keeps its own size.
            messageRedDotDrawable.centered((getDensity() * 32F + 0.5F).toInt(), (getDensity() * 32F + 0.5F).toInt())
        } else {
            getAppResources().getDrawable(R.drawable.home_ab_user_profile)!!
        }

        homeView.setImageDrawable(iconDrawable)

    }

    /**
     * EventBus calls this on the main thread for each posted flagged-value event. It also
     * invalidates the options menu so the menu is rebuilt.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun notificationEvents(msgModel: FlaggedValueEvent) {
        updateIcon()
        activity.invalidateOptionsMenu()
    }

    private fun registerEventBus() {
        EventBus.getDefault().register(this);
        // Unregistering on destroy pairs with the register above; without it the default bus would
        // keep referencing this button and, through it, the activity.
        activity.doOnDestroy {
            EventBus.getDefault().unregister(this);
        }
    }
}
