package com.meituan.android.yoda.config.ui;

import android.graphics.Color;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.DisplayUtils;

import org.json.JSONObject;

/**
 * The host's look for the verification pages: a JSON UI config ("themeId", "buttonTextColor",
 * "cursorColor" as "#RRGGBB", "ignoreFaceGuide", "faceConfig"), none until the host gives one. Without it the
 * pages keep their own theme, the SDK's colours and its backgrounds; a cursor colour of white
 * means none was given.
 */
public final class UiConfigManager {

    private static final UiConfigManager INSTANCE = new UiConfigManager();

    private volatile JSONObject config;

    private UiConfigManager() {
    }

    public static UiConfigManager getInstance() {
        return INSTANCE;
    }

    public JSONObject getConfig() {
        return config;
    }

    /** The face detection page's part of the config ("faceConfig"), if any. */
    public JSONObject getFaceConfig() {
        JSONObject current = config;
        return current == null ? null : current.optJSONObject("faceConfig");
    }

    public boolean isCustomized() {
        return config != null;
    }

    public int getThemeId() {
        JSONObject current = config;
        return current == null ? -1 : current.optInt("themeId", -1);
    }

    public int getButtonTextColor() {
        return color("buttonTextColor", DisplayUtils.getColor(R.color.yoda_button_text_color));
    }

    /** The colour of the pages' links, checks and highlights. */
    public int getThemeColor() {
        return color("themeColor", DisplayUtils.getColor(R.color.yoda_button_text_color));
    }

    /** The colour of the pages' icons (the refresh icon); the theme colour unless set. */
    public int getIconColor() {
        return color("iconColor", getThemeColor());
    }

    public int getCursorColor() {
        return color("cursorColor", Color.WHITE);
    }

    private int color(String key, int defaultColor) {
        JSONObject current = config;
        String value = current == null ? null : current.optString(key, null);
        if (value == null) {
            return defaultColor;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
