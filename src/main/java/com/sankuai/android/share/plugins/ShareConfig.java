package com.sankuai.android.share.plugins;

import android.text.TextUtils;

import com.meituan.android.common.horn.HornManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that reads share switches from Horn configuration.
 */
public class ShareConfig {
    private static final ShareConfig INSTANCE = new ShareConfig();
    private static String userDefinedConfig;

    private ShareConfig() {
    }

    public static ShareConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Cached after the first non-null read, so later Horn changes are not seen; a null result is
     * retried on the next call.
     */
    public String getUserDefined(){
        if(userDefinedConfig == null){
            userDefinedConfig = HornManager.getConfig("share_user_defined");
        }
        return userDefinedConfig;
    }

    /**
     * Defaults to enabled: an empty config, a missing key or malformed JSON all return true, so
     * only an explicit false disables the kit.
     */
    public boolean isLyingKitEnabled() {
        String config = HornManager.getConfig("share_enable_lyingkit");
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                if (jsonObject != null && jsonObject.has("share_enable_lyingkit")) {
                    return jsonObject.getBoolean("share_enable_lyingkit");
                }
            } catch (JSONException e) {
                return true;
            }
        }
        return true;
    }


}
