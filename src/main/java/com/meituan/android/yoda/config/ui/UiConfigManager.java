/*
 * Answers every look question from one JSON object the host provides. Each getter copies the
 * volatile field into a local once, so a config swapped midway cannot make a null check and its
 * use disagree. Colours go through color(), which falls back on a missing or unparseable value.
 * Drawables exist only for keys that are present.
 */
package com.meituan.android.yoda.config.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.DisplayUtils;

import org.json.JSONObject;

/**
 * The host's look for the verification pages: a JSON UI config ("themeId", "buttonTextColor",
 * "cursorColor" as "#RRGGBB", "ignoreFaceGuide", "faceConfig"), none until the host gives one. Without it the
 * pages keep their own theme, the SDK's colours and its backgrounds; a cursor colour of white
 * means none was given. The slider's and nine-grid dialog's parts ("sliderText" as "line-line",
 * "textColor", and the block, divider and close button backgrounds as "#RRGGBB") are unset unless given.
 */
public final class UiConfigManager {

    private static final UiConfigManager INSTANCE = new UiConfigManager();

    /**
     * Volatile, so a config set on one thread is seen by the UI thread without locking.
     */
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
        // -1 when there is no config or no "themeId"; isThemeCustomized relies on that value.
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
        // Falls back in two steps: iconColor, then themeColor, then the SDK's button text colour.
        return color("iconColor", getThemeColor());
    }

    public int getCursorColor() {
        // White is the fallback, so a given "#FFFFFF" cannot be told apart from none.
        return color("cursorColor", Color.WHITE);
    }

    /** A theme was given (its id), as opposed to a config of other keys only. */
    public boolean isThemeCustomized() {
        return getThemeId() != -1;
    }

    public boolean hasThemeColor() {
        JSONObject current = config;
        // Checks only that the key exists; an unparseable value still counts as set here, while
        // getThemeColor falls back.
        return current != null && current.has("themeColor");
    }

    /** The slider's text, its two lines split by '-'. */
    public String getSliderText() {
        JSONObject current = config;
        return current == null ? null : current.optString("sliderText", null);
    }

    /** The nine-grid caption's colour; -1 when none was given. */
    public int getTextColor() {
        // -1 is also the int of opaque white, so a given "#FFFFFF" reads the same as none.
        return color("textColor", -1);
    }

    public Drawable getSliderBlockDrawable() {
        return drawable("sliderBlockColor");
    }

    public Drawable getGreenBlockDrawable() {
        return drawable("greenBlockColor");
    }

    public Drawable getSuccessBlockDrawable() {
        return drawable("successBlockColor");
    }

    public Drawable getFailedBlockDrawable() {
        return drawable("failedBlockColor");
    }

    public Drawable getFailedGreenBlockDrawable() {
        return drawable("failedGreenBlockColor");
    }

    public Drawable getDividerDrawable() {
        return drawable("dividerColor");
    }

    public Drawable getCloseButtonDrawable() {
        return drawable("closeButtonColor");
    }

    private Drawable drawable(String key) {
        JSONObject current = config;
        // A key that is present but unparseable gives a transparent drawable, not null.
        return current == null || !current.has(key) ? null : new ColorDrawable(color(key, Color.TRANSPARENT));
    }

    private int color(String key, int defaultColor) {
        JSONObject current = config;
        // A missing key gives null here, and the caller gets the default.
        String value = current == null ? null : current.optString(key, null);
        if (value == null) {
            return defaultColor;
        }
        try {
            // For example, "#FF0000" gives 0xFFFF0000; a malformed "#12" throws and falls back to
            // the default.
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }
}
