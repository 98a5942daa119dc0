/*
 * A single callback that carries the chosen region as a JSON object.
 */
package com.meituan.android.yoda.interfaces;

import org.json.JSONObject;

/**
 * Registered on a verification activity; told what its pages choose (the region picked in the
 * web page).
 */
public interface ActivityListener {
    void onRegionalChoice(JSONObject data);
}
