/*
 * Stateless helpers that send the user to this app's entries in the system settings. Each intent
 * names the app by its package name, and only openNotificationSettings waits for a result, which
 * the activity matches by requestCode in onActivityResult.
 */
package com.zallerex.common.extentions

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat

/**
 * Whether the user lets this app post notifications.
 */
fun isNotificationEnabled(context: Context): Boolean =
    NotificationManagerCompat.from(context).areNotificationsEnabled()

/**
 * Opens the system screen of this app's notification settings (on systems before Oreo, the app's
 * details screen); the result comes back to the activity under requestCode.
 */
fun Activity.openNotificationSettings(requestCode: Int) {
    // The per-app notification screen exists from Oreo on and takes the package as an extra; older
    // systems get the details screen instead, addressed by a package: URI.
    val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
    } else {
        Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null))
    }
    startActivityForResult(intent, requestCode)
}

/**
 * Opens the system screen of this app's details, where its permissions are granted.
 */
fun Activity.toAppInfo() {
    startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
}
