/*
 * Base JSON response carrying errorCode, errorMsg, result and status. toJson creates a new
 * JSONObject and lets writeFields fill it, so subclasses add keys by overriding writeFields. A
 * JSONException is printed and swallowed, leaving a partly filled object. A null string field
 * removes its key rather than writing null.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResult implements JsonConvertible {
    public int errorCode;
    public String errorMsg;
    public String result;
    public String status;

    public BaseResult() {
    }

    public void writeFields(JSONObject json) {
        try {
            json.put("result", this.result);
            json.put("errorMsg", this.errorMsg);
            json.put("status", this.status);
            json.put("errorCode", this.errorCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        this.writeFields(object);
        return object;
    }
}
