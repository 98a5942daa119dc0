package com.dianping.titansmodel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user as the page sees it. notifyLoginEvent is not sent to the page: it tells the
 * login handler to publish the login event.
 */
public class UserInfoResult extends BaseResult {
    public String userId;
    public String deviceId;
    public String token;
    public String unionId;
    public String type;
    public boolean notifyLoginEvent;
    public int safetyLevel;
    public String mobile;
    public boolean hasPassword;
    public String avatarUrl;
    public String userName;

    @Override
    public void writeFields(JSONObject json) {
        try {
            json.put("result", this.result);
            json.put("errorMsg", this.errorMsg);
            json.put("status", this.status);
            json.put("errorCode", this.errorCode);
            json.put("userId", this.userId);
            json.put("deviceId", this.deviceId);
            json.put("token", this.token);
            json.put("unionId", this.unionId);
            json.put("type", this.type);
            json.put("safetyLevel", this.safetyLevel);
            json.put("mobile", this.mobile);
            json.put("hasPassword", this.hasPassword);
            json.put("avatarUrl", this.avatarUrl);
            json.put("userName", this.userName);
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
