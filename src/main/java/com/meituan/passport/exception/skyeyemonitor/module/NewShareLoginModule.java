/*
 * Reports new share login outcomes to Skyeye under event "new_share_login". The business name
 * "biz_passport" is written into each call, since this class has no getBizName. Map-based methods
 * forward the caller's map, and the exception method builds its own map.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.Skyeye;

import java.util.HashMap;
import java.util.Map;

public class NewShareLoginModule implements SkyeyeModule {

    public String getEventName() {
        return "new_share_login";
    }

    /**
     * 登录接口成功
     */
    public void reportSuccess(Map<String, Object> map) {
        Skyeye.reportEvent("biz_passport", getEventName(), "new_share_login_success", map);

    }

    /**
     * 登录后台返回错误
     */
    public void reportPassportException(Map<String, Object> map) {
        Skyeye.reportEventWithTag("biz_passport", getEventName(), "new_share_login_passport_exception",
                "后台返回错误", map);
    }

    /**
     * 登录风控拒绝
     */
    public void reportRiskRejection(Map<String, Object> map) {
        Skyeye.reportEventWithTag("biz_passport", getEventName(), "new_share_login_risk_rejection",
                "风控拒绝", map);
    }

    /**
     * 登录其它异常
     */
    public void reportOtherException(ApiException apiException) {
        // Unlike AccountLoginModule, a null exception still sends the "other" event, with an empty
        // map.
        Map<String, Object> data = new HashMap<>();
        if (apiException != null) {
            data.put("code", apiException.code);
            data.put("message", apiException.getMessage());
            data.put("type", apiException.type);
            // Adds the exception's toString text under "data", a field the other modules'
            // exception reports do not include.
            data.put("data", apiException.toString());
        }
        Skyeye.reportEventWithTag("biz_passport", getEventName(), "new_share_login_other",
                "其它异常", data);
    }

}
