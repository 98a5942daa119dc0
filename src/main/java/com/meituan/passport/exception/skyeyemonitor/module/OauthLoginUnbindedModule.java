/*
 * Reports unbound OAuth login outcomes to Skyeye under "biz_passport" and "oauth_login_unbinded".
 * The success and risk-rejection methods forward the caller's map. The exception method copies
 * code, message and type into a new map.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.Skyeye;

import java.util.HashMap;
import java.util.Map;

public class OauthLoginUnbindedModule implements SkyeyeModule {

    public String getEventName() {
        return "oauth_login_unbinded";
    }

    /**
     * 登录接口成功
     */
    public void reportSuccess(Map<String, Object> map) {
        Skyeye.reportEvent("biz_passport", getEventName(), "oauth_login_unbinded_success", map);

    }

    /**
     * 登录风控拒绝
     */
    public void reportRiskRejection(Map<String, Object> map) {
        Skyeye.reportEventWithTag("biz_passport", getEventName(), "oauth_login_unbinded_risk_rejection",
                "风控拒绝", map);
    }

    /**
     * 登录其它异常
     */
    public void reportOtherException(ApiException apiException) {
        // A null exception does not skip the report: the "other" event is still sent, with an
        // empty map.
        Map<String, Object> data = new HashMap<>();
        if (apiException != null) {
            data.put("code", apiException.code);
            data.put("message", apiException.getMessage());
            data.put("type", apiException.type);
        }
        Skyeye.reportEventWithTag("biz_passport", getEventName(), "oauth_login_unbinded_other",
                "其它异常", data);
    }
}
