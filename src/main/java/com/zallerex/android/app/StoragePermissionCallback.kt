/*
 * Stores a request bundle and hands it to the activity's storage handler on grant; held weakly, so
 * nothing happens once the activity is gone.
 */
package com.zallerex.android.app

import android.os.Bundle
import java.lang.ref.WeakReference

internal class StoragePermissionCallback(target: PermissionsActivity,
                                         private val request: Bundle) : permissions.dispatcher.GrantableRequest {
  private val weakTarget: WeakReference<PermissionsActivity> = WeakReference(target)

  override fun grant() {
    val target: PermissionsActivity = weakTarget.get() ?: return
    target.onStoragePermissionWithRequestGot(request)
  }

}
