/*
 * Result that adds a fingerprint string to the base keys. writeFields repeats the base keys rather
 * than calling the superclass, so the two must be kept in step. A null fingerprint is left out of
 * the JSON.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

public class FingerprintResult extends BaseResult {
    public String fingerprint;

    @Override
    public void writeFields(JSONObject json) {
        try {
            json.put("result", this.result);
            json.put("errorMsg", this.errorMsg);
            json.put("status", this.status);
            json.put("errorCode", this.errorCode);
            json.put("fingerprint", this.fingerprint);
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
