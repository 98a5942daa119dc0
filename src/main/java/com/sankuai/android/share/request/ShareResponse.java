/*
 * Share request result: a flat string map, set only for code-0 responses.
 */
package com.sankuai.android.share.request;

import java.util.Map;

public class ShareResponse {
    public Map<String, String> data;
}
