package com.zallerex.android.app

import java.lang.ref.WeakReference

private class PermissionCallRequest(
    target: PermissionsFragment,
      private val requestCode: Int) : permissions.dispatcher.a {
  /**
   * Holding the target weakly means a stored request never keeps the fragment alive.
   */
  private val weakTarget = WeakReference(target)

  override fun a() {
    // If the target no longer exists, the call returns and requestCode is lost.
    val target = weakTarget.get() ?: return
    target.onPermissionGot(requestCode)
  }
}
