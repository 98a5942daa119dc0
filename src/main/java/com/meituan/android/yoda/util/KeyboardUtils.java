/*
 * Static helpers only. One checks whether an activity is still alive, and other helpers call it
 * before touching an activity. The rest are small tweaks to an input, done through the view's own
 * InputMethodManager or a Paint.
 */
package com.meituan.android.yoda.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * The soft keyboard of a verification page's inputs, and whether a page can still be used.
 */
public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /** True for no activity, or one that is finishing or destroyed. */
    public static boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** Tints the input's text cursor (Android 10 and later let an app set it). */
    public static void setCursorColor(EditText editText, int color) {
        // Before Android 10 there is no setter for the cursor drawable, so the call does nothing
        // there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        Drawable cursor = editText.getTextCursorDrawable();
        if (cursor != null) {
            // mutate gives this input its own copy of the drawable's state, so the tint does not
            // reach other inputs that share the same cursor drawable.
            cursor = cursor.mutate();
            cursor.setTint(color);
            editText.setTextCursorDrawable(cursor);
        }
    }

    /** The height of the text as the paint draws it; its bounds are left in the rect. */
    public static int getTextHeight(Paint paint, String text, Rect bounds) {
        // The height is that of the tight glyph bounds for this text, so it changes with the
        // characters given rather than being the font's line height.
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public static void showKeyboard(View view) {
        if (view != null) {
            // Focus comes first because the input method serves the focused view; without focus,
            // the request to show may not open the keyboard.
            view.requestFocus();
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public static void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                // The window token ties the request to the view's window; a view not attached to a
                // window has none.
                manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
