/*
 * JSON form of one chosen photo with seven keys. The ints orientation, width and height are always
 * written, 0 when unset. Null strings such as base64, latitude or longitude drop their key.
 * PhotoConvertTask fills only localId, orientation and, when EXIF has a position, latitude and
 * longitude.
 */
package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

public class PhotoInfo implements JsonConvertible {
    public String localId;
    public String base64;
    public int height;
    public String latitude;
    public String longitude;
    public int orientation;
    public int width;

    public PhotoInfo() {
    }

    public void writeFields(JSONObject json) {
        try {
            json.put("base64", this.base64);
            json.put("latitude", this.latitude);
            json.put("longitude", this.longitude);
            json.put("localId", this.localId);
            json.put("orientation", this.orientation);
            json.put("width", this.width);
            json.put("height", this.height);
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
