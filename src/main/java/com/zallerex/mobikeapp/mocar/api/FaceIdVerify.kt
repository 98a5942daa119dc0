/*
 * Treats the rider as face-verified only when registerProgress is 0; otherwise
 * ensureFaceIdVerified opens FaceIdVerifyActivity and returns false so callers stop.
 */
package com.zallerex.mobikeapp.mocar.api

import android.content.Intent
import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.mocar.ui.FaceIdVerifyActivity

fun isFaceIdVerified(): Boolean {
  return api.riderApi.getRegisterInfo().registerProgress == 0
}

fun ensureFaceIdVerified(activity: ModalHost): Boolean {
  if (isFaceIdVerified()) return true
  activity.startActivity(Intent(AppContext.app, FaceIdVerifyActivity::class.java))
  return false
}
