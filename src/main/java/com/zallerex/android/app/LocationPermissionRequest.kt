/*
 * Keeps a location request's granted flag and, on grant, passes it to the fragment's
 * onLocationPermissionGot unless the fragment has been collected.
 */
package com.zallerex.android.app

import java.lang.ref.WeakReference

internal class LocationPermissionRequest(
    target: PermissionsFragment,
    private val granted: Boolean) : permissions.dispatcher.GrantableRequest {
  private val weakTarget = WeakReference(target)

  override fun grant() {
    val target = weakTarget.get() ?: return
    target.onLocationPermissionGot(granted)
  }
}
