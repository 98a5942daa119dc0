/*
 * Detects the soft keyboard being shown or hidden by watching global layout passes of a root view.
 * On each pass it compares the window's full height with its visible display frame. The status bar
 * height (read at field initialisation) plus the navigation bar height (measured once in the
 * constructor) is the threshold above which the hidden part counts as a keyboard. The listener
 * fires only when the shared keyboardShown flag flips.
 */
package com.zallerex.mobikeapp.util;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;

import com.zallerex.android.ScreenKt;

/**
 * 监听软键盘显示
 *
 * attach(View rootView, KeyboardHeightListener listener)设置监听
 */
public class KeyboardHeightObserver {

    private int statusBarHeight = ScreenKt.getStatusBarHeight();
    private int navigationBarHeight;
    private boolean keyboardShown;
    private KeyboardHeightListener listener;
    /**
     * Captured from the first layout where the hidden height exceeds the bars, then kept unchanged
     * because the capture only runs while it is 0.
     */
    private int keyboardHeight;
    public KeyboardHeightObserver(Activity activity) {
        navigationBarHeight = getNavigationBarHeight(activity);
    }

    public void attach(View rootView, KeyboardHeightListener listener) {
        this.listener = listener;
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(rootView));
        }
    }

    class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private View rootView;

        public KeyboardLayoutListener(View rootView) {
            this.rootView = rootView;
        }

        @Override
        public void onGlobalLayout() {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);
            int rootHeight = rootView.getRootView().getHeight();
            // Example: a root height of 2000 with a visible frame from top 80 to bottom 1200 gives
            // 2000 - 1120 = 880. With a status bar of 80 and no navigation bar the threshold is
            // 80, so the keyboard height becomes 800 and the state flips to shown.
            int softHeight = rootHeight - (r.bottom - r.top);

            if (keyboardHeight == 0 && softHeight > (statusBarHeight + navigationBarHeight)) {
                keyboardHeight = softHeight - statusBarHeight - navigationBarHeight;
            }

            if (keyboardShown) {
                if (softHeight <= (statusBarHeight + navigationBarHeight)) {
                    keyboardShown = false;
                    if (listener != null) {
                        listener.onKeyboardHidden();
                    }
                }
            } else {
                if (softHeight > (statusBarHeight + navigationBarHeight)) {
                    keyboardShown = true;
                    if (listener != null) {
                        listener.onKeyboardHeightChanged(keyboardHeight);
                    }
                }
            }
        }
    }

    /**
     * Measures the navigation bar as the gap between real and usable display height. Below API 17
     * getRealMetrics is not called and the result is 0, as it also is when the two heights are
     * equal.
     */
    public static int getNavigationBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            int realHeight = metrics.heightPixels;
            if (realHeight > usableHeight)
                return realHeight - usableHeight;
            else
                return 0;
        }
        return 0;
    }

    public interface KeyboardHeightListener {
        public void onKeyboardHeightChanged(int height);
        public void onKeyboardHidden();
    }

}
