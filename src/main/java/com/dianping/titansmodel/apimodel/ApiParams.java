package com.dianping.titansmodel.apimodel;

import org.json.JSONObject;

/**
 * Arguments of a JS bridge call, read from the args JSON the page sent.
 */
public interface ApiParams {
    void parseJson(JSONObject json);
}
