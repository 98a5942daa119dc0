/*
 * Decides per tag whether an event is reported, using sampling rules pushed through Horn under the
 * "babel" key. Each Horn update is parsed into a tag-to-JSON-string map; the "pickup" entry is
 * removed and passed to DebugFlags, and every other entry holding a "direct" object becomes a
 * SampleConfig in a static map shared by all instances. isSampled reads that map and lets a tag
 * through when it has no rule or when the check throws.
 */
package com.meituan.android.common.babel;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.horn.HornListener;
import com.meituan.android.common.horn.HornManager;
import com.meituan.android.common.kitefly.DebugFlags;
import com.meituan.android.common.kitefly.utils.KiteLog;
import com.sankuai.common.utils.ProcessUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

class BabelSampler {

    /**
     * Concurrent because Horn callbacks write it while reporting threads read it; entries are only
     * added or replaced, so a tag missing from a later update keeps its old rule.
     */
    private static Map<String, SampleConfig> configs = new ConcurrentHashMap<String, SampleConfig>();
    private final Context context;

    private static final Random random = new Random();

    private static String pickup;

    BabelSampler(Context context) {
        this.context = context;
        registerConfigListener();
    }

    private void registerConfigListener() {
        HornManager.register("babel", new HornListener() {
            @Override
            public void onChanged(boolean enable, String result) {

                KiteLog.debug("FLY_DEBUG", "enable:" + enable);
                KiteLog.debug("FLY_DEBUG", "result:" + result);

                // A disabled switch leaves the existing rules and pickup value untouched.
                if (!enable)
                    return;

                Map<String, String> map = parseMap(result);

                // Taken out before parsing so it is not treated as a tag rule; when the key is
                // absent, pickup becomes null.
                pickup = map.remove("pickup");

                parseConfigs(map);
                if (!TextUtils.isEmpty(pickup)) {
                    pickup(pickup);
                }
            }

            private Map<String, String> parseMap(String s) {
                try {
                    if (TextUtils.isEmpty(s))
                        return new HashMap<String, String>();
                    JSONObject jsonObject = new JSONObject(s);
                    Iterator<String> iter = jsonObject.keys();
                    Map<String, String> result = new HashMap<String, String>();
                    while (iter.hasNext()) {
                        String key = iter.next();
                        // getString turns non-string values into text; any parse error yields an
                        // empty map, so no rules change.
                        result.put(key, jsonObject.getString(key));
                    }
                    return result;
                } catch (Throwable throwable) {

                    return new HashMap<String, String>();
                }

            }

            private boolean parseConfigs(Map<String, String> map) {
                if (map == null)
                    return false;

                try {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        String key = entry.getKey();
                        String jsonConfig = map.get(key);
                        if (TextUtils.isEmpty(jsonConfig))
                            continue;
                        // A malformed entry throws and ends the whole loop, keeping the entries
                        // stored so far; an entry with no direct object is skipped and keeps its
                        // earlier rule.
                        JSONObject directJson = new JSONObject(jsonConfig);

                        SampleConfig config = new SampleConfig();

                        JSONObject configJson = directJson.optJSONObject("direct");
                        if (configJson == null)
                            continue;

                        SampleConfig.DirectConfig direct = new SampleConfig.DirectConfig();
                        // Absent fields take JSON defaults (toggle false, type 0, user rate false,
                        // count rate 0), so a bare direct object turns reporting off for that tag.
                        direct.toggle = configJson.optBoolean("toggle");
                        direct.sampleRateType = configJson.optInt("samplerate_type");

                        direct.userSampleRate = configJson.optBoolean("user_samplerate");
                        direct.countSampleRate = configJson.optInt("count_samplerate");

                        //process blacklist
                        direct.processBlacklist.clear();
                        JSONArray processBlacklistArr = configJson.optJSONArray("process_blacklist");
                        if (null != processBlacklistArr) {
                            int length = processBlacklistArr.length();
                            for (int i = 0; i < length; i++) {
                                String processName = processBlacklistArr.getString(i);
                                direct.processBlacklist.add(processName);
                            }
                        }

                        config.direct = direct;
                        configs.put(key, config);
                    }
                    return true;

                } catch (Throwable t) {
                    t.printStackTrace();
                    return false;
                }

            }
        });
    }

    /**
     * Checks in order: no rule or no direct part passes; toggle off blocks; the current process
     * being on the blacklist blocks; then the rate type decides.
     */
    boolean isSampled(String name) {
        try {
            SampleConfig config = configs.get(name);
            if (config == null) {
                return true;
            }
            SampleConfig.DirectConfig directConfig = config.direct;
            if (directConfig == null) {
                return true;
            }
            if (!directConfig.toggle)
                return false;

            if (directConfig.processBlacklist.contains(ProcessUtils.getProcessName(context))) {
                return false;
            }
            if (directConfig.sampleRateType == 0) {
                return directConfig.userSampleRate;
            } else if (directConfig.sampleRateType == 1) {
                // nextInt(10000) gives 0 to 9999 and the test is inclusive, so countSampleRate 100
                // passes 101 of 10,000 draws (about 1%), 0 still passes 1 in 10,000, and 9999
                // passes every draw.
                return random.nextInt(10000) <= directConfig.countSampleRate;
            }
            // Any other rate type lets the event through.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    private void pickup(String id) {
        DebugFlags.pickup(id);
    }

}
