/*
 * Static helpers fetch the InputMethodManager from a context and ask it to show the keyboard for a
 * view, hide it for an activity's window, or toggle it. Each returns false or does nothing when
 * the system service is unavailable.
 */
package com.synovia.yi;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows, hides and toggles the soft keyboard.
 */
public class InputMethodUtils {

    private static InputMethodManager manager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Focuses the view and asks for the keyboard; true when the request was accepted.
     */
    public static boolean showSoftInput(View view) {
        InputMethodManager imm = manager(view.getContext());
        if (imm == null) {
            return false;
        }
        // Focus comes first because the manager shows the keyboard only for a focused view;
        // SHOW_IMPLICIT lets the system decline, which then returns false.
        view.requestFocus();
        return imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hides the keyboard of the activity's focused view (or its window); true when it was shown.
     */
    public static boolean hideSoftInput(Activity activity) {
        InputMethodManager imm = manager(activity);
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            // With nothing focused, the decor view still supplies the window's token, so the
            // keyboard can be hidden after focus is lost.
            focus = activity.getWindow().getDecorView();
        }
        return imm != null && imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = manager(context);
        if (imm != null) {
            // SHOW_FORCED keeps the keyboard open until toggled or hidden explicitly, rather than
            // closing when focus moves.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }
}
