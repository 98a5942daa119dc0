/*
 * A cached preload that also keeps its creation params and resolved config chain.
 */
package com.sankuai.meituan.android.knb.preload;

import java.util.List;

import org.json.JSONObject;

class PreloadRecord extends PreloadBase {
    JSONObject params;

    List<PreloadConfig.PreloadItem> items;
}
