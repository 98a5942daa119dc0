/*
 * Sends two Skyeye events for a third-party login of an account already bound. reportSuccess
 * passes the caller's map through untouched, while reportFailure builds its own map from the
 * ApiException and reports it with a tag.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.Skyeye;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports third-party logins of accounts already bound, under biz_passport with event
 * oauth_login_binded.
 */
public class OAuthMonitorModule implements SkyeyeModule {

    public String getEventName() {
        return "oauth_login_binded";
    }

    /**
     * 登录接口成功
     */
    public void reportSuccess(Map<String, Object> map) {
        Skyeye.reportEvent("biz_passport", getEventName(), "oauth_login_binded_success", map);
    }

    /**
     * 登录失败; a null exception reports the failure without code, message or type.
     */
    public void reportFailure(ApiException apiException) {
        Map<String, Object> data = new HashMap<>();
        // The keys code, message and type copy ApiException's fields, and code goes in as a boxed
        // int; a null exception sends an empty map.
        if (apiException != null) {
            data.put("code", apiException.code);
            data.put("message", apiException.getMessage());
            data.put("type", apiException.type);
        }
        Skyeye.reportEventWithTag("biz_passport", getEventName(), "oauth_login_binded_failure",
                "登录失败", data);
    }
}
