/*
 * A single shared instance reads the allowed parameter names from remote config and sends
 * offline-bundle status reports. getWhitelist fetches and parses the config again on every call
 * and caches nothing, so a changed config shows up on the next call.
 */
package com.sankuai.titans;

import android.text.TextUtils;

import com.meituan.android.common.horn.HornManager;
import com.sankuai.meituan.android.knb.util.ReportUtil;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The URL parameters the container's reports may carry, from the remote config
 * "titans_param_whitelist" (a JSON array of names); and the reports of the offline bundles'
 * states.
 */
public class ParamWhitelist {
    static final String CONFIG_TYPE = "titans_param_whitelist";

    private static final ParamWhitelist INSTANCE = new ParamWhitelist();

    public static ParamWhitelist getInstance() {
        return INSTANCE;
    }

    /** The parameter names in the config's order; none while no config is known. */
    public List<String> getWhitelist() {
        String config = HornManager.getConfig(CONFIG_TYPE);
        if (TextUtils.isEmpty(config)) {
            return Collections.emptyList();
        }
        List<String> names = new ArrayList<String>();
        try {
            JSONArray array = new JSONArray(config);
            for (int i = 0; i < array.length(); i++) {
                // Blank entries are skipped; entries that are not strings, such as numbers, come
                // back as their text form.
                String name = array.optString(i);
                if (!TextUtils.isEmpty(name)) {
                    names.add(name);
                }
            }
        } catch (JSONException e) {
            // A malformed config yields no names at all, even if some entries were already read.
            return Collections.emptyList();
        }
        return names;
    }

    /** Reports the state a scope's offline bundle is in. */
    public void report(int type, String scope, int status) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", type);
        params.put("scope", scope);
        params.put("status", status);
        // Each report carries the three values, stamped with the current time, under the key
        // titans_offline.
        ReportUtil.report(System.currentTimeMillis(), "titans_offline", params, 1L);
    }
}
