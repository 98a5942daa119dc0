/*
 * Forwards the request code to the activity's phone-state handler when the permissions library
 * grants the request, unless the activity is gone.
 */
package com.zallerex.android.app

import java.lang.ref.WeakReference

internal class ReadPhoneStateCallback(target: PermissionsActivity, private val requestCode: Int) : permissions.dispatcher.GrantableRequest {

  private val weakTarget: WeakReference<PermissionsActivity> = WeakReference(target)

  override fun grant() {
    val target: PermissionsActivity = weakTarget.get() ?: return
    target.onReadPhoneStateGot(requestCode)
  }
}
