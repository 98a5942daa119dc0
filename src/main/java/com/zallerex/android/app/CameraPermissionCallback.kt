/*
 * Carries an intent and request code until the permissions library grants the request, then hands
 * both to the activity's camera handler.
 */
package com.zallerex.android.app

import android.content.Intent
import java.lang.ref.WeakReference

internal class CameraPermissionCallback(target: PermissionsActivity,
                                        private val intent: Intent,
                                        private val requestCode: Int) : permissions.dispatcher.GrantableRequest {

  private val weakTarget: WeakReference<PermissionsActivity> = WeakReference(target)

  override fun grant() {
    // Does nothing once the activity has been collected.
    val target = weakTarget.get() ?: return
    target.onCameraPermissionGotWithRequest(intent, requestCode)
  }

}
