package com.dianping.titansmodel;

import org.json.JSONObject;

/**
 * A JS bridge result that writes itself as the JSON handed back to the page.
 */
public interface JsonConvertible {
    JSONObject toJson();
}
