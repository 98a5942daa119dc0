/*
 * Helpers around a downloaded APK: a region and location check, a path in the public Downloads
 * directory, and a launcher that hands an APK file to the system installer through a VIEW intent.
 */
package com.zallerex.mobikeapp.ui.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.location.LocationServices;
import com.zallerex.mobikeapp.app.ZallerexAppHolderKt;
import com.zallerex.mobikeapp.ui.splash.DefaultSplashConfigProvider;

import java.io.File;

public class ApkInstaller extends DefaultSplashConfigProvider {

    public static boolean isInChina() {
        final boolean pptInCountry = "12".equals("" + ZallerexAppHolderKt.getZallerexApp().getRegionId());
        final Location location = (Location) LocationServices.getLocationProvider().getLocationStream().getValue();
        // True only when the region id is not "12", a location has already been emitted, and that
        // location reports China; with no location yet the result is false.
        return !pptInCountry && location != null && location.isChina();
    }

    public static File getDownloadFile(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(), name);
    }

    public static void installApk(Context context, File apkFile) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        // From Android 7.0 a content URI from the FileProvider authority replaces the file URI,
        // and the receiving installer is granted read access to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //判断版本大于等于7.0
            //FileProvider准备
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            apkUri = FileProvider.getUriForFile(context, "com.zallerex.mobikeapp.provider", apkFile);
        } else {
            apkUri = Uri.fromFile(apkFile);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Added rather than set so the read grant survives; required because context need not be
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        apkFile.deleteOnExit();
    }
}
