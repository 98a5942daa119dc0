/*
 * Keeps one process-wide wrapper around the Application in public static fields, written by init
 * and read through many accessors that return the same values, and adds helpers for language,
 * package version, Bluetooth, system services and error logging. AndroidApplication's initialize
 * calls init, so the fields are set during Application.onCreate.
 */
package com.zallerex.android.app;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Locale;

import timber.log.Timber;

/**
 * Holds the application context for code that has no Context of its own. It is set once at
 * start by {@link #init(Application)}; until then every accessor returns null.
 */
public class AppContext extends ContextWrapper {

    public static AppContext instance;

    public static AppContext context;

    public static Application app;

    private AppContext(Application application) {
        super(application);
    }

    /**
     * A second call replaces all three fields with a new wrapper; any older AppContext still held
     * keeps wrapping the application it was built with.
     */
    public static void init(Application application) {
        app = application;
        instance = new AppContext(application);
        // context always ends up as the very object in instance.
        context = instance;
    }

    /**
     * getInstance, instance, get, getAppContext and appContext read instance; getContext and
     * context read context; getApplication and application read app.
     */
    public static AppContext getInstance() {
        return instance;
    }

    public static AppContext instance() {
        return instance;
    }

    public static AppContext get() {
        return instance;
    }

    public static AppContext getAppContext() {
        return instance;
    }

    public static AppContext appContext() {
        return instance;
    }

    public static AppContext getContext() {
        return context;
    }

    public static AppContext context() {
        return context;
    }

    public static Application getApplication() {
        return app;
    }

    public static Application application() {
        return app;
    }

    /**
     * The language of the default locale, such as "zh" or "en".
     */
    public String getLanguage() {
        // Read on each call, so a locale change shows at once; language, getLanguageCode and
        // getCurrentLanguage return the same value.
        return Locale.getDefault().getLanguage();
    }

    public String language() {
        return getLanguage();
    }

    public String getLanguageCode() {
        return getLanguage();
    }

    public String getCurrentLanguage() {
        return getLanguage();
    }

    /**
     * Null when the package manager does not know the app's own package.
     */
    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info != null ? info.versionName : null;
    }

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        // 0 stands for a package the manager does not know.
        return info != null ? info.versionCode : 0;
    }

    private PackageInfo getPackageInfo() {
        try {
            // Flags 0 asks for no extra package data; only versionName and versionCode are read
            // from the result.
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * False on a device without Bluetooth.
     */
    public boolean isBleEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A present but switched-off adapter also gives false.
        return adapter != null && adapter.isEnabled();
    }

    public ActivityManager getActivityManager() {
        return (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    }

    public AlarmManager getAlarmManager() {
        return (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    }

    public NotificationManagerCompat notificationManagerCompat() {
        // Built from this wrapper, so it is tied to the application context, not to an activity.
        return NotificationManagerCompat.from(this);
    }

    /**
     * Records a caught error that the app goes on from.
     */
    public void reportError(Throwable error) {
        // reportException, reportThrowable and logError all end here, writing at error level under
        // a fixed message.
        Timber.e(error, "reported error");
    }

    public void reportException(Throwable error) {
        reportError(error);
    }

    public void reportThrowable(Throwable error) {
        reportError(error);
    }

    public void logError(Throwable error) {
        reportError(error);
    }
}
