package com.meituan.android.yoda.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import com.meituan.android.singleton.ContextSingleton;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.retrofit.Error;

/**
 * The verification's resources (read from the running application), unit conversions, number
 * parsing, its local errors and its short messages (toasts).
 */
public final class DisplayUtils {

    /** The version of the verification pages this SDK carries, sent with each request. */
    static final String FE_VERSION = "1.0.0";
    /** Local error codes: no page to show the verification on; the server's data was unusable. */
    public static final int CODE_ACTIVITY = 1210001;
    public static final int CODE_DATA = 1210002;

    private DisplayUtils() {
    }

    private static Context context() {
        return ContextSingleton.getInstance();
    }

    public static String getFeVersion() {
        return FE_VERSION;
    }

    public static String getString(int resId) {
        return context().getString(resId);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(context(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(context(), resId);
    }

    public static float getDimension(int resId) {
        return context().getResources().getDimension(resId);
    }

    public static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context().getResources().getDisplayMetrics());
    }

    public static int dp2pxInt(float dp) {
        return Math.round(dp2px(dp));
    }

    /** Whether the number is a mobile number of the country code: 11 digits from 1 for "86". */
    public static boolean isValidPhone(String countryCode, String phone) {
        if (phone == null) {
            return false;
        }
        return "86".equals(countryCode) ? phone.matches("1\\d{10}") : phone.matches("\\d{5,15}");
    }

    /** A history page's data with nothing to pick: no hint and a count of none. */
    public static Map<String, Object> getEmptyData() {
        Map<String, Object> data = new HashMap<>();
        data.put("selectcnt", 0);
        data.put("hint", "");
        return data;
    }

    /** Reads a whole number, also one written with a fraction of zero ("4.0"). */
    public static int parseInt(String value) {
        String text = value.trim();
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            double number = Double.parseDouble(text);
            if (number != Math.rint(number)) {
                throw e;
            }
            return (int) number;
        }
    }

    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            return value == null ? defaultValue : parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** True when the layout gives the view no background of its own. */
    public static boolean needsDefaultBackground(Context context, android.util.AttributeSet attrs) {
        return attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") == null;
    }

    public static Error getActivityError() {
        return new Error(CODE_ACTIVITY, getString(R.string.yoda_error_activity));
    }

    public static Error getDataError() {
        return new Error(CODE_DATA, getString(R.string.yoda_error_data));
    }

    public static void showMessage(Activity activity, String message) {
        showToast(activity, message);
    }

    public static void showMessageRes(Activity activity, int resId) {
        if (activity != null) {
            showToast(activity, activity.getString(resId));
        }
    }

    public static void showMessage(View view, int resId) {
        if (view != null) {
            showMessage(view, view.getContext().getString(resId));
        }
    }

    public static void showMessage(View view, String message) {
        if (view != null) {
            show(view.getContext(), message);
        }
    }

    public static void showToast(Activity activity, String message) {
        if (activity != null && !KeyboardUtils.isActivityInvalid(activity)) {
            show(activity, message);
        }
    }

    private static void show(Context context, String message) {
        if (message != null && !message.isEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
