/*
 * Hosts the passport login flow in an activity and turns its outcome into an activity result.
 * onCreate builds a step listener bound to this activity, registers the result listener and then
 * attaches the activity. Each callback sets RESULT_OK or RESULT_CANCELED and closes the screen
 * only while the lifecycle is at least CREATED.
 */
package com.zallerex.mobikeapp.passport.activity

import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import com.meituan.android.cipstorage.CipStorageDirs
import com.zallerex.android.app.AppContext
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.mobikeapp.passport.LoginType
import com.zallerex.mobikeapp.passport.createPassportProvider
import com.zallerex.mobikeapp.passport.PassportResultListener
import com.zallerex.mobikeapp.passport.PassportStepListener

class LoginProxyActivity : ZallerexActivity() {

  /**
   * Assigned in onCreate; any read before that throws.
   */
  private lateinit var login: PassportStepListener
  private val loginListener = object : PassportResultListener {
    override fun onSuccess() {
      setResult(RESULT_CANCELED)
      // finish is skipped once the lifecycle has dropped below CREATED, that is, after the
      // activity is destroyed.
      if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
        finish()
      }
    }

    // Only this callback yields RESULT_OK, and only while the activity is alive; otherwise no
    // result is set at all.
    override fun onLoginSucceeded(loginType: LoginType, loginInfo: LoginInfo) {
      if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
        setResult(RESULT_OK)
        finish()
      }
    }

    override fun onFailure(code: Int, message: String) {
      // The cancelled result is recorded before the branch, so it holds even when the activity is
      // too far gone to finish.
      setResult(RESULT_CANCELED)
      // code 555 stores the overseas flag instead of showing the message
      if (code == 555) {
        val pref = CipStorageDirs.getInstance(AppContext.get(), "bike_overseas", 2)
        pref.setBoolean("overseas", true)
      } else {
        showToast(message)
      }

      if (lifecycle.currentState.isAtLeast(Lifecycle.State.CREATED)) {
        finish()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    login = createPassportProvider(this)
    login.setResultListener(loginListener)
    login.attachActivity(this)
  }
}
