/*
 * Response of a photo pick, adding photoInfos to the base keys through ModelJsonUtil. A null
 * photoInfos is therefore written as an empty array rather than left out. Like the other results,
 * it repeats the base keys instead of calling the superclass.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoChooseResult extends BaseResult {
    public PhotoInfo[] photoInfos;

    @Override
    public void writeFields(JSONObject json) {
        try {
            json.put("result", this.result);
            json.put("errorMsg", this.errorMsg);
            json.put("status", this.status);
            json.put("errorCode", this.errorCode);
            json.put("photoInfos", ModelJsonUtil.toJsonArray(photoInfos));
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
