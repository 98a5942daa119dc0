/*
 * Keeps a possibly null intent and a request code, then forwards both to the activity's
 * read-external handler once the library grants the request.
 */
package com.zallerex.android.app

import android.content.Intent
import java.lang.ref.WeakReference

internal class ReadExternalPermissionCallback(target: PermissionsActivity,
                                              private val intent: Intent?,
                                              private val requestCode: Int) : permissions.dispatcher.GrantableRequest {
  private val weakTarget: WeakReference<PermissionsActivity> = WeakReference(target)

  override fun grant() {
    // Skipped if the activity is gone.
    val target = weakTarget.get() ?: return
    target.onReadExternalPermissionForResultGot(intent, requestCode)
  }
}
