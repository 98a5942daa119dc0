/*
 * Holds the static switch that says whether published JS messages reach other processes, and an
 * optional Transformer that rewrites a message string before it crosses processes; every caller in
 * the process shares both.
 */
package com.sankuai.meituan.android.knb.multiprocess;

import android.text.TextUtils;

import org.json.JSONObject;

public class PublishHelper {
    /**
     * PublishJS 发送的数据是否可以被其他进程收到
     * @return 是否支持
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 是否有 Transformer
     * @return 是否有 Transformer
     */
    public static boolean hasTransformer() {
        return transformer != null;
    }

    /**
     * 将 JSON 经过 transformer 加工
     * @return String
     */
    public static String transformJson(JSONObject json) {
        // Falls back to an empty string, not null, when there is no transformer or the JSON is
        // null.
        String ret = "";
        if (transformer != null && json != null && !TextUtils.isEmpty(json.toString())) {
            ret = transformer.transform(json.toString());
        }
        return ret;
    }

    /**
     * 默认为 false
     */
    private static boolean enabled = false;

    /**
     * 不同进程通讯前可以对通讯的 String 再加工的 Transformer
     */
    private static Transformer transformer;

    public interface Transformer {
        String transform(String message);
    }
}
