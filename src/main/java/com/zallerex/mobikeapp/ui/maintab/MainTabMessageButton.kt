/*
 * Sets up an image view as the messages entry. A click writes two analytics events and opens the
 * messages screen once the login guard passes. Each time the activity starts, the icon is redrawn:
 * it shows a red dot when unread messages, a stored count or flag 6 report something, and the
 * plain icon otherwise.
 */
package com.zallerex.mobikeapp.ui.maintab

import android.content.Intent
import android.widget.ImageView
import com.zallerex.android.getDensity
import com.zallerex.android.getAppResources
import com.zallerex.android.graphics.centered
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.android.app.doOnStart
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.message.activity.MyMessagesActivity
import com.zallerex.mobikeapp.model.utils.AppPreferences
import com.zallerex.mobikeapp.ui.LoginGuards
import com.zallerex.modeladx.engine.MessageReadStore

class MainTabMessageButton(val activity: ZallerexActivity, val imageView: ImageView) {
    /**
     * The plain icon is loaded once and reused whenever no red dot is needed; the !! throws if
     * resources return null.
     */
    private val messageDrawable = getAppResources().getDrawable(R.drawable.home_ab_messages)!!

    init {
        imageView.setImageDrawable(messageDrawable)
        imageView.setOnClickListener {
            EventReporter.trackPageEvent("MESSAGE_BUTTON", FrontEnd.PageName.MAIN_PAGE)
            // The user id falls back to an empty string when there is no login info, so the click
            // is still recorded for guests.
            with(activity) { writeModelClick("b_mobaidanche_MESSAGE_BUTTON_mc", "c_mobaidanche_MAIN_PAGE", mapOf(
                    "action_type" to "CLICK",
                    "entity_type" to "BUTTON",
                    "userid" to (InstanceHolderB.getInstance().login.loginInfo?.userId ?: ""),
                    "isMigrate" to "1")
            ) }
            // Navigation happens only when the guard reports a logged-in user; otherwise the click
            // only records events.
            if (LoginGuards.ensureLoggedIn(activity.lifecycleProvider)) {
                activity.startActivity(Intent(activity, MyMessagesActivity::class.java))
            }
        }
        // This runs on every start, not just once, so counts that changed on other screens show up
        // when the user comes back.
        activity.doOnStart {
            // Red dot when there are unread messages, a stored message count or the new-message flag
            val unreadCount = MessageReadStore.getInstance().countUnread()
            // A missing preference defaults to 0, which counts as no stored messages.
            val storedCount = AppPreferences.getInstance().getInt("com.zallerex.message.center.count", 0)
            val redFlagSet = InstanceHolderB.getInstance().flagStore.getFlag(6)
            imageView.setImageDrawable(
                if (unreadCount > 0 || storedCount > 0 || redFlagSet) {
                    val messageRedDotDrawable = getAppResources().getDrawable(R.drawable.home_ab_messages_with_red_dot)!!
                    // The red-dot icon is sized to a 26 dp square rounded to the nearest pixel;
                    // for example, density 3 gives 26*3+0.5=78.5, truncated to 78 px.
                    messageRedDotDrawable.centered((getDensity() * 26F + 0.5F).toInt(), (getDensity() * 26F + 0.5F).toInt())
                } else {
                    messageDrawable
                }
            )
        }
    }
}
