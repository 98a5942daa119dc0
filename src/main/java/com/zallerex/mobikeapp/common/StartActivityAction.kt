/*
 * Starts the given intent for result with request code 1 from the host activity, and does nothing
 * if no activity is available.
 */
package com.zallerex.mobikeapp.common

import android.content.Intent
import com.zallerex.mobikeapp.app.ModalHost

class StartActivityAction(private val actionAndUiProvider: ModalHost,
                                    private val intent: Intent) : NetworkCallback {

  override fun onNoNetwork() {
    actionAndUiProvider.lifecycleProvider.activityOrNull?.startActivityForResult(intent, 1)
  }
}
