/*
 * Sets a new password from the profile through the save menu item. submitText validates the
 * password and posts its encoded form to changeExtendInfo.do with infoType 2. Without a verify
 * code it sends verifyType 0 with an empty verifyInfo; with one it sends verifyType 2 and the
 * code. Both success handlers show a toast, set the password state to 1, post an InfoCollected PWD
 * event and finish. Failures show an error toast and keep the screen open.
 */
package com.zallerex.mobikeapp.passport.activity

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.text.TextUtils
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
import com.zallerex.mobikeapp.passport.databinding.NewPasswordBinding
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.rxjava.observeMain
import org.greenrobot.eventbus.EventBus
import org.snailya.kotlinparsergenerator.d

class CreatePwdFromProfileActivity : ZallerexActivity(true){

    lateinit var ui: NewPasswordBinding

    /**
     * This is null when the launching intent has no "verifyCode" extra. TextUtils.isEmpty treats
     * null and "" alike, so both cases take the verifyType 0 request.
     */
    private var verifyCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui = DataBindingUtil.setContentView(this, R.layout.activity_create_pwd_from_profile)
        initToolbarAsActionBar(ui.toolbar)
        setTitle(R.string.zallerex_activity_title_password)
        // Read once here; the value is fixed for the life of the activity.
        verifyCode = intent.getStringExtra("verifyCode")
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
            // Starts the submission without returning, so the item falls through to the base class
            // handler.
            R.id.action_save -> {
                submitText()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun submitText() {
        val password = ui.etPwdNew.text.toString()
        // A rejected password is reported on the input layout, and no request is made.
        if (!NetworkUtils.isValidPassword(password)) {
            ui.tilPwdNew.error = this.getString(R.string.zallerex_password_formation_error)
            return
        }
        // Clears an error left by an earlier invalid attempt.
        ui.tilPwdNew.error = ""

        // This choice picks the request: for example, an intent carrying verifyCode "1234" takes
        // the else branch with verifyType 2.
        if (TextUtils.isEmpty(verifyCode)) {
            api.cacheCompletable(api.http.ioRequest("/api/user/usermgr/changeExtendInfo.do",
                    MapBuilder.of("infoType", 2, "userid", api.userSession.userId,
                            "changeInfo", NetworkUtils.encodePassword(password), "verifyType", 0, "verifyInfo", ""),
                    d.d())
                    .observeMain().toCompletable())
                    .blockByProgressDialog()
                    .subscribe({
                        // Local state changes only after the server accepts the change, so a
                        // failed request leaves the stored password state as it was.
                        showToast(R.string.user_completed_save_success)
                        UserPreferences.getInstance().setPasswordState(this, 1)
                        EventBus.getDefault().post(InfoCollected(InfoCollected.InfoCollectedType.PWD))
                        finish()
                    }, { e -> ErrorHandler.showErrorToast(e)})
        } else {
            // verifyType 2: the change is authorised by the verify code passed in the intent
            api.cacheCompletable(api.http.ioRequest("/api/user/usermgr/changeExtendInfo.do",
                    MapBuilder.of("infoType", 2, "userid", api.userSession.userId,
                            "changeInfo", NetworkUtils.encodePassword(password), "verifyType", 2, "verifyInfo", verifyCode),
                    d.d())
                    .observeMain().toCompletable())
                    .blockByProgressDialog()
                    .subscribe({
                        // This matches the success handler of the first branch; any change to one
                        // must be made to the other as well.
                        showToast(R.string.user_completed_save_success)
                        UserPreferences.getInstance().setPasswordState(this, 1)
                        EventBus.getDefault().post(InfoCollected(InfoCollected.InfoCollectedType.PWD))
                        finish()
                    }, { e -> ErrorHandler.showErrorToast(e)})
        }

    }
}
