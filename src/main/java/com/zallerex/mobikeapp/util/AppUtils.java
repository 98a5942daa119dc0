/*
 * Static helpers shared by the app's screens and receivers, with no state of their own beyond one
 * preferences flag. Messages show as a dialog on a live activity and fall back to a toast
 * otherwise. Tracking and booking schedule AlarmManager broadcasts whose PendingIntents are
 * rebuilt from the same request code and receiver, so a later call can cancel what an earlier one
 * set. Unlocking reads the bike number out of scanned text and gates scans with a flag in the
 * app_utils preferences. Session questions are answered by AppPrefs.
 */
package com.zallerex.mobikeapp.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.api.ApiClient;
import com.zallerex.mobikeapp.locationtrack.LocationForgroundService;
import com.zallerex.mobikeapp.receiver.BookingAlarmReceiver;
import com.zallerex.mobikeapp.receiver.BookingTimeOutAlarmReceiver;
import com.zallerex.mobikeapp.receiver.TrackerAlarmReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import zallerex.android.common.services.ServiceLocator;

/**
 * Helpers of the app's screens and receivers: messages, network state, sizes, the booking's
 * alarms, the ride's location tracking, and the QR code of a bike.
 */
public final class AppUtils {
    /**
     * A file separate from AppPrefs; it holds only the unlock flag.
     */
    private static final String PREFS_NAME = "app_utils";
    private static final String KEY_UNLOCK_ENABLED = "unlock_enabled";
    /** A booking holds the bike for 15 minutes. */
    private static final long BOOKING_MILLIS = 15 * 60 * 1000L;
    /** The reminder comes 5 minutes before the booking ends. */
    private static final long BOOKING_REMINDER_BEFORE_MILLIS = 5 * 60 * 1000L;
    /** While riding, the location is uploaded every minute. */
    private static final long TRACKING_INTERVAL_MILLIS = 60 * 1000L;
    /** Walking speed, in metres per minute. */
    private static final double WALK_METRES_PER_MINUTE = 80.0;
    private static final String BIKE_CODE_PARAM = "b";
    /**
     * The internal link that the router resolves to the bike-number input screen.
     */
    private static final String BIKE_CODE_LINK = "zallerex://home/bikecode";
    private static final String EXTRA_RETURN_RESULT = "returnResult";

    private AppUtils() {
    }

    public static void showToast(Context context, CharSequence text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /** A message the rider confirms: a dialog over an activity, else a long toast. */
    public static void showMessage(Context context, String message) {
        // An activity that is finishing is treated like a plain context and gets the long toast
        // instead of a dialog.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.guide_ok, null).show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active; callers below treat both as no
        // network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // Requires a connected network, not just an active one, so a network that is still
        // connecting counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        // The same test as isNetworkAvailable under another name.
        return isNetworkAvailable(context);
    }

    /** Whether the network is there; if not, the rider is told so. */
    public static boolean checkNetwork(Context context) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        // Shows a short toast from a string resource; the caller still gets false and should stop
        // what it was doing.
        showToast(context, R.string.network_unavailable_hint, Toast.LENGTH_SHORT);
        return false;
    }

    public static int dp2px(Context context, float dp) {
        // Rounded to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    /** The screen's rotation from its natural orientation, in degrees. */
    public static int getScreenRotation(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Any value other than the three listed, including ROTATION_0, gives 0.
        switch (manager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Draws a view that is not on screen, at its wrapped size, into a bitmap (a map marker's icon). */
    public static Bitmap viewToBitmap(View view) {
        // UNSPECIFIED lets the view take its wrapped size, since it has no parent to bound it.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        // At least 1 pixel each way, because createBitmap rejects a zero width or height; an empty
        // view gives a 1x1 bitmap.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        // Layout must come before draw, or the view would draw with no bounds.
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Minutes on foot for a distance in metres, at least one. */
    public static int getWalkMinutes(double distanceMetres) {
        // Rounds up and never returns 0: 100 m / 80 = 1.25, which becomes 2 minutes, and 0 m still
        // gives 1.
        return Math.max(1, (int) Math.ceil(distanceMetres / WALK_METRES_PER_MINUTE));
    }

    public static String formatDate(long timestamp) {
        return NetworkUtils.formatDateTime(timestamp);
    }

    /** A ride's minutes as the server sends them; 0 when they are not a number. */
    public static long parseDuration(String minutes) {
        return NetworkUtils.parseRideMinutes(minutes);
    }

    public static String formatDuration(Context context, long minutes) {
        // Under an hour shows minutes only; 135 minutes splits into 2 hours and 15 minutes in the
        // second format.
        if (minutes < 60) {
            return context.getString(R.string.duration_minutes, (int) minutes);
        }
        return context.getString(R.string.duration_hours_minutes, (int) (minutes / 60), (int) (minutes % 60));
    }

    public static boolean isInteger(String text) {
        // Null and empty are not integers. Surrounding spaces are ignored, so " 42 " passes, while
        // "4.2" or a value outside the int range fails.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        try {
            Integer.parseInt(text.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when either the service or the view is missing.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** A value of the manifest's application meta-data, or null. */
    public static String getMetaValue(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data.
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            // Non-string values such as integers come back as their toString text, so a manifest
            // integer 5 gives "5".
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The app's key at the push service, from the manifest. */
    public static String getAppId(Context context) {
        return getMetaValue(context, "api_key");
    }

    /** A push channel is bound to a rider, so only while one is signed in. */
    public static boolean isBindEnabled(Context context) {
        // Reads the cached session, so it is false until AppPrefs.load or saveSession has run.
        return AppPrefs.getInstance().isLoggedIn();
    }

    public static boolean isAppInForeground(String packageName, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A match needs a process named exactly packageName at IMPORTANCE_FOREGROUND; any
            // lower importance gives false.
            if (packageName.equals(process.processName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    public static void startActivity(Context context, Class<?> activity, Bundle extras) {
        Intent intent = new Intent(context, activity);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Starting an activity from a non-activity context, such as a service, a receiver or the
        // application, requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Brings the app up at the given activity from outside it (a notification, a push). */
    public static void launchActivity(Context context, Class<?> activity) {
        Intent intent = new Intent(context, activity);
        // CLEAR_TOP removes the activities above an existing instance of the target, so the app
        // comes up at that instance instead of stacking a new copy over it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void startWebActivity(Context context, String url, String title) {
        // The router in ServiceLocator builds the web screen's intent; which activity opens it is
        // not chosen here.
        Intent intent = ServiceLocator.getInstance().router().buildIntent(url, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The help pages, on the app's server. */
    public static void openHelp(Context context) {
        // The base URL comes from ApiClient for this context, with /help appended.
        startWebActivity(context, ApiClient.baseUrl(context) + "/help", context.getString(R.string.help_title));
    }

    public static void stopService(Context context, Intent intent) {
        context.stopService(intent);
    }

    // ---- the ride's location tracking ----

    /** One tracking tick: the location service takes a fix and uploads it. */
    public static void startTracking(Context context) {
        // Each call starts the service with a locate intent: one fix per call, not a continuing
        // stream.
        context.startService(LocationForgroundService.Companion.buildLocateIntent(context));
    }

    public static void stopTracking(Context context) {
        // Cancels the repeating alarm before stopping the service, so no further tick stays
        // scheduled.
        alarmManager(context).cancel(trackerAlarm(context));
        context.startService(LocationForgroundService.Companion.buildStopIntent(context));
    }

    /** A ride started: its location is tracked now and then every minute, until it ends. */
    public static void onRideStarted(Context context) {
        // The first fix is taken at once and the alarm's first tick one interval later, giving
        // ticks near 0 s, 60 s and 120 s. The platform treats repeating alarms as inexact, so the
        // times may drift.
        startTracking(context);
        alarmManager(context).setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + TRACKING_INTERVAL_MILLIS, TRACKING_INTERVAL_MILLIS, trackerAlarm(context));
    }

    /** The rider finished the ride in the app. */
    public static void onRideFinished(Context context) {
        // Takes the same path as a ride ended by a push.
        onRideEnded(context);
    }

    /** The ride ended (by the app or by a push): tracking stops. */
    public static void onRideEnded(Context context) {
        stopTracking(context);
    }

    /**
     * Request code 0 with this receiver. setRepeating and cancel both rebuild it, and equal
     * intents with the same code match one PendingIntent, so cancel reaches the alarm set earlier.
     */
    private static PendingIntent trackerAlarm(Context context) {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, TrackerAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static AlarmManager alarmManager(Context context) {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    // ---- booking ----

    public static long getBookingCountdownMillis() {
        return BOOKING_MILLIS;
    }

    /** Sets (on) or cancels (off) the booking's two alarms: the reminder before its end, and its end. */
    public static void setBookingReminder(Context context, boolean on) {
        AlarmManager manager = alarmManager(context);
        // Codes 1 and 2 keep the two booking alarms apart from each other and from tracking's 0.
        // Rebuilding them the same way lets the off branch cancel what the on branch set.
        PendingIntent reminder = PendingIntent.getBroadcast(context, 1, new Intent(context, BookingAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent timeout = PendingIntent.getBroadcast(context, 2, new Intent(context, BookingTimeOutAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (on) {
            long now = SystemClock.elapsedRealtime();
            // The reminder fires 15 - 5 = 10 minutes from now and the end at 15 minutes. Setting
            // them again before they fire replaces both, since the PendingIntents are the same.
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + BOOKING_MILLIS - BOOKING_REMINDER_BEFORE_MILLIS, reminder);
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, now + BOOKING_MILLIS, timeout);
        } else {
            manager.cancel(reminder);
            manager.cancel(timeout);
        }
    }

    public static boolean isBackgroundLocationEnabled(Context context) {
        // From Android 10 (Q), background access is a permission of its own; before it, fine
        // location also covered the background.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? Manifest.permission.ACCESS_BACKGROUND_LOCATION : Manifest.permission.ACCESS_FINE_LOCATION;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- unlocking ----

    /** Opens the QR scanner to unlock a bike. */
    public static void startUnlock(Activity activity) {
        // The scan screen is chosen by the locator's route service, not here.
        activity.startActivity(ServiceLocator.getInstance().routeService.getScanIntent(activity));
    }

    /** Opens typing the bike's number; with returnResult the number comes back instead of unlocking. */
    public static void openBikeCodeInput(Activity activity, boolean returnResult) {
        // The router turns BIKE_CODE_LINK into the input screen's intent; returnResult travels
        // with it as the EXTRA_RETURN_RESULT extra.
        Intent intent = ServiceLocator.getInstance().router().resolve(Uri.parse(BIKE_CODE_LINK));
        intent.putExtra(EXTRA_RETURN_RESULT, returnResult);
        activity.startActivity(intent);
    }

    /** A bike's QR code holds its number: the link's "b" parameter, or the digits alone. */
    public static String getBikeCode(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        String text = content.trim();
        // Bare digits are tried first: 6 to 12 digits after trimming, such as "12345678". Five or
        // thirteen digits fail here and fail again as a link.
        if (text.matches("\\d{6,12}")) {
            return text;
        }
        Uri uri = Uri.parse(text);
        // Query parameters exist only on hierarchical URIs, and getQueryParameter throws on an
        // opaque one, so opaque text is skipped and gives null.
        if (uri.isHierarchical()) {
            String code = uri.getQueryParameter(BIKE_CODE_PARAM);
            // The parameter obeys the same digit rule: a link whose b is 12345678 gives
            // "12345678", while b=AB12 gives null.
            if (code != null && code.matches("\\d{6,12}")) {
                return code;
            }
        }
        return null;
    }

    public static boolean isValidQRCode(String content) {
        return getBikeCode(content) != null;
    }

    /** Whether a scan may start an unlock: off while one is under way. */
    public static boolean isUnlockEnabled(Context context) {
        // True by default, so a fresh install can scan. setUnlockEnabled(false) during an unlock
        // blocks further scans until it is set back.
        return prefs(context).getBoolean(KEY_UNLOCK_ENABLED, true);
    }

    public static void setUnlockEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_UNLOCK_ENABLED, enabled).apply();
    }

    // ---- guides ----

    public static void showUnlockGuide(Context context) {
        showGuide(context, R.string.guide_unlock_text);
    }

    public static void showScannerGuide(Context context) {
        showGuide(context, R.string.guide_scanner_text);
    }

    public static void showMarkerGuide(Context context) {
        showGuide(context, R.string.guide_marker_text);
    }

    private static void showGuide(Context context, int textId) {
        if (context instanceof Activity) {
            new AlertDialog.Builder(context).setMessage(textId).setPositiveButton(R.string.guide_ok, null).show();
        } else {
            Toast.makeText(context, textId, Toast.LENGTH_LONG).show();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
