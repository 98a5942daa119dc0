/*
 * Lets the signed-in user add an email address from the profile. The save menu item calls
 * submitText, which checks the address locally and then sends it to changeExtendInfo.do with
 * infoType 1. Only when the server accepts the change is the email stored in UserPreferences, an
 * InfoCollected EMAIL event posted and the screen closed. A failed request shows an error toast
 * and leaves the screen open.
 */
package com.zallerex.mobikeapp.passport.activity

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.model.event.InfoCollected
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.EmailBinding
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.rxjava.observeMain
import org.greenrobot.eventbus.EventBus
import org.snailya.kotlinparsergenerator.d

class CreateEmailFromProfileActivity : ZallerexActivity(false) {

    /**
     * Assigned in onCreate; submitText reads it from a menu action, and a lateinit read before
     * assignment throws.
     */
    lateinit var ui: EmailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = DataBindingUtil.setContentView(this, R.layout.activity_create_email_from_profile)
        initToolbarAsActionBar(ui.toolbar)
        setTitle(R.string.zallerex_activity_title_add_email)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_save, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            // Starts the submission but does not return, so the item still reaches the base class
            // handler and its result is returned below.
            R.id.action_save -> {
                submitText()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun submitText() {
        val email = ui.etEmail.text.toString()
        // An invalid address never reaches the network; the message is shown on the input layout
        // instead of as a toast.
        if (!NetworkUtils.isValidEmail(email)) {
            ui.tilEmail.error = this.getString(R.string.zallerex_email_formation_error)
            return
        }
        // Clears an error left by an earlier invalid attempt.
        ui.tilEmail.error = ""

        // Sent with verifyType 0 and an empty verifyInfo; the user id comes from the current
        // session.
        api.cacheCompletable(api.http.ioRequest("/api/user/usermgr/changeExtendInfo.do",
                MapBuilder.of("infoType", 1, "userid", api.userSession.userId, "verifyType", 0,
                        "changeInfo", email, "verifyInfo", ""),
                d.d())
                .observeMain().toCompletable())
                .blockByProgressDialog()
                .subscribe({
                    showToast(R.string.user_completed_save_success)
                    UserPreferences.getInstance().setProfileEmail(this, email)
                    EventBus.getDefault().post(InfoCollected(InfoCollected.InfoCollectedType.EMAIL))
                    finish()
                }, { e -> ErrorHandler.showErrorToast(e)})
    }
}
