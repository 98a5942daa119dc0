/*
 * Builds a platform AlertDialog and shows it at once; nothing is kept, so each call makes a new
 * dialog.
 */
package com.meituan.android.yoda.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Asks the user to grant a permission that was refused on the app's details page in the system
 * settings; the positive button opens that page.
 */
public final class OpenDetailPageUtil {

    private OpenDetailPageUtil() {
    }

    public static void showOpenSettingsDialog(final Activity activity, String title, String message,
            String positiveText, String negativeText) {
        if (activity == null || KeyboardUtils.isActivityInvalid(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, (dialog, which) -> {
                    // The package URI built from this app's package name picks which app's details
                    // page the settings screen opens.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                })
                .setNegativeButton(negativeText, null)
                .show();
    }
}
