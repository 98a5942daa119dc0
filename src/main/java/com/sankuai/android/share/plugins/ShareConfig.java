/*
 * Reads share switches and lists from Horn remote configuration through HornManager.getConfig,
 * parsing the JSON values where needed. The user-defined config string is fetched once and then
 * kept in a static field for the process. The other getters query Horn again on every call.
 * Fallbacks differ by getter: the lying-kit switch falls back to enabled, the lch switch to
 * disabled, and the redirect list to null.
 */
package com.sankuai.android.share.plugins;

import android.text.TextUtils;

import com.meituan.android.common.horn.HornManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareConfig {
    private static final ShareConfig INSTANCE = new ShareConfig();
    private static String userDefinedConfig;

    private ShareConfig() {
    }

    public static ShareConfig getInstance() {
        return INSTANCE;
    }

    public String getUserDefined(){
        // Only a non-null result is cached, so while Horn returns null the lookup repeats on each
        // call.
        if(userDefinedConfig == null){
            userDefinedConfig = HornManager.getConfig("share_user_defined");
        }
        return userDefinedConfig;
    }

    public boolean isLyingKitEnabled() {
        // Expects a JSON object such as {"share_enable_lyingkit": false}. An empty value, a
        // missing key or unparsable JSON all leave the switch on.
        String config = HornManager.getConfig("share_enable_lyingkit");
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                if (jsonObject != null && jsonObject.has("share_enable_lyingkit")) {
                    // getBoolean throws for a value it cannot read as a boolean, and the catch
                    // below turns that into true.
                    return jsonObject.getBoolean("share_enable_lyingkit");
                }
            } catch (JSONException e) {
                return true;
            }
        }
        return true;
    }

    /**
     * The belong values whose links go through the redirect service (Horn "share_redirect_list", a
     * JSON array); null when unset or malformed.
     */
    public static ArrayList<String> getRedirectList() {
        String config = HornManager.getConfig("share_redirect_list");
        if (TextUtils.isEmpty(config)) {
            return null;
        }
        try {
            // One malformed array or element aborts the whole lookup, returning null rather than a
            // partial list.
            JSONArray array = new JSONArray(config);
            ArrayList<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Whether shared links get the lch parameter; only an explicit true (Horn "share_lch_enable")
     * turns it on.
     */
    public static boolean isLchEnabled() {
        String config = HornManager.getConfig("share_lch_enable");
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                // A missing key or an unconvertible value yields false through optBoolean, and
                // invalid JSON yields false through the catch, so only an explicit true enables
                // lch.
                return jsonObject.optBoolean("share_lch_enable", false);
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }
}
