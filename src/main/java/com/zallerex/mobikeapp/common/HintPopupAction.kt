/*
 * Hands the host's lifecycle provider to ensureLoggedIn when the not-logged-in precondition is the
 * one being reported.
 */
package com.zallerex.mobikeapp.common

import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.ui.LoginGuards.ensureLoggedIn

class HintPopupAction(private val actionAndUiProvider: ModalHost) : NetworkCallback {

  override fun onNoNetwork() {
    ensureLoggedIn(actionAndUiProvider.lifecycleProvider)
  }
}
