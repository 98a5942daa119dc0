/*
 * Lets the user enter an email, checks its format locally and saves it through the
 * changeExtendInfo endpoint. The save menu item triggers saveEmail, and invalid input shows an
 * error on the field without sending anything. On success the email is stored in user preferences,
 * an InfoCollected EMAIL event is posted on the event bus and the screen closes. Errors go to a
 * shared toast handler and leave the screen open.
 */
package com.zallerex.mobikeapp.passport.activity

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.model.event.InfoCollected
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.passport.databinding.EmailBinding
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.rxjava.observeMain
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.EventBus
import org.snailya.kotlinparsergenerator.d

class ResetEmailActivity : ZallerexActivity(true) {

  lateinit var ui: EmailBinding

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // ui must be set here before any menu action, because saveEmail reads its fields.
    ui = DataBindingUtil.setContentView(this, R.layout.activity_reset_email)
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
      // Save does not return true here; it falls through, so the result comes from
      // super.onOptionsItemSelected.
      R.id.action_save -> saveEmail()
    }
    return super.onOptionsItemSelected(item)
  }

  private fun saveEmail() {
    val email = ui.etEmail.text.toString()
    if (!NetworkUtils.isEmail(email)) {
      ui.tilEmail.error = getString(R.string.zallerex_email_formation_error)
      return
    }
    // An empty string clears any earlier format error before the request starts.
    ui.tilEmail.error = ""
    val apiHub = InstanceHolderB.getInstance()
    // The request sends infoType 1, verifyType 0 and an empty verifyInfo, with the new email as
    // changeInfo for the session's user id. toCompletable discards the response body, so only
    // completion or error matter.
    apiHub.api.cacheCompletable(InstanceHolderB.getInstance().api.okHttpClient
            .ioRequest("/api/user/usermgr/changeExtendInfo.do", MapBuilder.buildMap(
                    "infoType", 1,
                    "userid", InstanceHolderB.getInstance().api.userSession.userId,
                    "verifyType", 0,
                    "changeInfo", email,
                    "verifyInfo", ""
            ), d.d()).observeMain().toCompletable()).blockByProgressDialog()
            .subscribe(Action {
              showToast(R.string.user_completed_save_success)
              // Local preferences are updated only after the server call has completed.
              UserPreferences.getInstance().setProfileEmail(this, ui.etEmail.text.toString())
              EventBus.getDefault().post(InfoCollected(InfoCollected.InfoCollectedType.EMAIL))
              finish()
            }, ErrorConsumer)
  }

  /**
   * A single stateless object shared by every save error; it only shows a toast, so the user can
   * edit and retry.
   */
  private object ErrorConsumer : Consumer<Throwable> {

    override fun accept(t: Throwable) {
      ErrorHandler.showErrorToast(t)
    }
  }
}
