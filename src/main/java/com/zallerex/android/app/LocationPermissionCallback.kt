/*
 * Holds the grant result until the permissions library grants the request, then passes it to the
 * activity's location handler.
 */
package com.zallerex.android.app

import java.lang.ref.WeakReference

internal class LocationPermissionCallback(target: PermissionsActivity,
                                          private val granted: Boolean) : permissions.dispatcher.GrantableRequest {

  private val weakTarget: WeakReference<PermissionsActivity> = WeakReference(target)

  override fun grant() {
    val target = weakTarget.get() ?: return
    target.onLocationPermissionGot(granted)
  }
}
