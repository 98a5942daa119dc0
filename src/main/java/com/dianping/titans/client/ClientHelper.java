/*
 * Static helpers only; the private constructor blocks instances. getErrorMessage turns the ERROR_
 * codes into short text. loadTitleImage fetches a bitmap on a new thread, applies it on the main
 * thread and reports the outcome code through ImageLoadCallback.
 */
package com.dianping.titans.client;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dianping.titans.ui.TitleBarV2;

/**
 * Helpers of the page's title bar calls: the text of their error codes, and loading an image
 * into the title bar.
 */
public final class ClientHelper {
    public static final int ERROR_NO_HOST = 1;
    public static final int ERROR_LOAD_IMAGE = 2;
    public static final int ERROR_NO_TITLE_BAR = 3;

    public interface ImageLoadCallback {
        void onLoaded(TitleBarV2 titleContentV2, String imageUrl, int errorCode);
    }

    private ClientHelper() {
    }

    /**
     * Unknown codes, including 0, fall back to "error" plus the number, so 7 gives "error 7".
     */
    public static String getErrorMessage(int errorCode) {
        switch (errorCode) {
            case ERROR_NO_HOST:
                return "no page";
            case ERROR_LOAD_IMAGE:
                return "image load failed";
            case ERROR_NO_TITLE_BAR:
                return "no title bar";
            default:
                return "error " + errorCode;
        }
    }

    /**
     * Loads the image with the title bar's loader off the main thread and sets it as the title
     * bar's background on the main thread; the callback hears 0 once it is shown.
     */
    public static void loadTitleImage(Context context, final TitleBarV2 titleBar, final String imageUrl,
                                      final ImageLoadCallback callback) {
        // The early failure below is reported on the calling thread, not posted to the main
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(imageUrl) || titleBar.getImageLoader() == null) {
            callback.onLoaded(titleBar, imageUrl, ERROR_LOAD_IMAGE);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread, so loadImage may block. The bitmap is applied only on
                // the main thread, where views may be changed. A null bitmap and a false from
                // setBackgroundBitmap both report ERROR_LOAD_IMAGE.
                final Bitmap bitmap = titleBar.getImageLoader().loadImage(imageUrl);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean shown = bitmap != null && titleBar.setBackgroundBitmap(bitmap);
                        callback.onLoaded(titleBar, imageUrl, shown ? 0 : ERROR_LOAD_IMAGE);
                    }
                });
            }
        }, "title-image").start();
    }
}
