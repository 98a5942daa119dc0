package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The city the user chose and the city the device is located in.
 */
public class CityInfoResult extends BaseResult {
    public String cityId;
    public String cityName;
    public String locCityId;
    public String locCityName;
    public String type;

    @Override
    public void writeFields(JSONObject json) {
        try {
            json.put("result", this.result);
            json.put("errorMsg", this.errorMsg);
            json.put("status", this.status);
            json.put("errorCode", this.errorCode);
            json.put("cityId", this.cityId);
            json.put("cityName", this.cityName);
            json.put("locCityId", this.locCityId);
            json.put("locCityName", this.locCityName);
            json.put("type", this.type);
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
