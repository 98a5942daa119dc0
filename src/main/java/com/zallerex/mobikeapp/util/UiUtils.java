/*
 * Small window and sound helpers with no shared state.
 */
package com.zallerex.mobikeapp.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Window;
import android.view.WindowManager;

import com.zallerex.mobikeapp.R;

public class UiUtils {

    public static void playBeep(Context context) {
        // create returns null when the sound cannot be prepared, in which case nothing plays.
        MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.beep);
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener((MediaPlayer mp) -> {
                // Each player releases itself after one playback, so callers hold no reference.
                mp.release();
            });
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.start();
        }
    }

    public static void setScreenBrightness(float brightness, Window window) {
        if (null == window) {
            return;
        } else if (window.getAttributes().screenBrightness == brightness) {
            //更新亮度前判断是否需要更新
            return;
        } else if (brightness > 1F || brightness < 0F) {
            // Out-of-range values become 0.75, except -1, which lets the window follow the system
            // brightness; for example, 1.5 becomes 0.75. The equality check above compares the raw
            // value.
            if (brightness != -1) {
                brightness = 0.75F;
            }
        }

        //更新窗口屏幕亮度
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness;
        window.setAttributes(lp);
    }
}
