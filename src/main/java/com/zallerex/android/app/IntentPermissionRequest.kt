/*
 * Holds a camera request's Intent and request code, and on grant replays them into the fragment's
 * onCameraPermissionGotWithRequest if that fragment is still alive.
 */
package com.zallerex.android.app

import android.content.Intent

import java.lang.ref.WeakReference

internal class IntentPermissionRequest(
    target: PermissionsFragment,
    private val intent: Intent,
    private val requestCode: Int) : permissions.dispatcher.GrantableRequest {
  private val weakTarget = WeakReference(target)

  override fun grant() {
    val target = weakTarget.get() ?: return
    target.onCameraPermissionGotWithRequest(intent, requestCode)
  }
}
