/*
 * Returns the current screen brightness as a 0–1 float, preferring the window's own override and
 * otherwise using the system setting.
 */
package com.dianping.titans.js.jshandler;

import android.provider.Settings;

import org.json.JSONObject;

public class GetBrightnessJsHandler extends BaseJsHandler {
    public void exec() {
        JSONObject result = new JSONObject();
        try {
            float fBrightness = jsHost().getActivity().getWindow().getAttributes().screenBrightness;
            // A window screenBrightness of -1 means the window sets no override of its own, so the
            // system value is read instead.
            result.put("value", fBrightness == -1.0f ? getSystemScreenBrightnessValue() : fBrightness);
        } catch (Exception e) {
        }
        jsCallback(result);
    }

    public float getSystemScreenBrightnessValue() {
        // The system setting is on a 0–255 scale, with 125 used when it is absent. For example,
        // 255 gives 1.0 and 125 gives about 0.49.
        return ((float) Settings.System.getInt(jsHost().getActivity().getContentResolver(), "screen_brightness", 125)) / 255.0f;
    }
}
