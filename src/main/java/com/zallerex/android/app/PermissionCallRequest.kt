/*
 * Stores a request code and, on grant, passes it to the fragment's onReadPhoneStateGot, doing
 * nothing once the fragment is gone.
 */
package com.zallerex.android.app

import java.lang.ref.WeakReference

internal class PermissionCallRequest(
    target: PermissionsFragment,
      private val requestCode: Int) : permissions.dispatcher.GrantableRequest {
  private val weakTarget = WeakReference(target)

  override fun grant() {
    val target = weakTarget.get() ?: return
    target.onReadPhoneStateGot(requestCode)
  }
}
