/*
 * Serializes a user-info result to JSON with one extra "type" entry: toJson starts from an empty
 * object and runs writeFields, which writes the parent's fields first and then adds type.
 */
package com.zallerex.mobikeapp.web.knb;

import com.dianping.titansmodel.UserInfoResult;

import org.json.JSONException;
import org.json.JSONObject;

public class TypedJsonModel extends UserInfoResult {

    public String type;

    //子类覆盖该方法时一定要调用super.writeFields(json)
    @Override
    public void writeFields(JSONObject json) {
        try {
            super.writeFields(json);
            json.put("type", type);
        } catch (JSONException e) {
            //will not happen
        }
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        writeFields(json);
        return json;
    }

}
