/*
 * Reports account login outcomes to Skyeye under business "biz_passport" and event
 * "account_login", with a separate sub-event key for each outcome. The success, backend-error and
 * risk-rejection methods forward the caller's map as given. The two ApiException methods copy the
 * exception's code, message and type into a new map. Every failure report also attaches a Chinese
 * label tag.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.Skyeye;

import java.util.HashMap;
import java.util.Map;

public class AccountLoginModule implements SkyeyeModule {

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return "account_login";
    }

    /**
     * 登录接口成功
     */
    public void reportSuccess(Map<String, Object> map) {
        Skyeye.reportEvent(getBizName(), getEventName(), "account_login_success", map);
    }

    /**
     * A null exception returns before anything is sent, so no wrong-password event is recorded.
     */
    public void reportWrongPassword(ApiException apiException) {
        if (apiException == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("code", apiException.code);
        data.put("message", apiException.getMessage());
        data.put("type", apiException.type);
        Skyeye.reportEventWithTag(getBizName(), getEventName(), "account_login_password_wrong",
                "账号密码错误", data);
    }

    /**
     * 登录返回其它异常
     */
    public void reportPassportException(Map<String, Object> map) {
        // The caller's map is sent unchanged, so the caller decides which fields appear.
        Skyeye.reportEventWithTag(getBizName(), getEventName(), "account_login_passport_exception",
                "后台返回错误", map);
    }

    /**
     * 登录返回异常
     */
    public void reportRiskRejection(Map<String, Object> map) {
        Skyeye.reportEventWithTag(getBizName(), getEventName(), "account_login_risk_rejection",
                "风控拒绝", map);
    }

    /**
     * 登录返回异常
     */
    public void reportOtherException(ApiException apiException) {
        // Uses the same null guard and the same three fields as reportWrongPassword, but sends the
        // "other" sub-event.
        if (apiException == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        data.put("code", apiException.code);
        data.put("message", apiException.getMessage());
        data.put("type", apiException.type);
        Skyeye.reportEventWithTag(getBizName(), getEventName(), "account_login_other",
                "其它异常", data);
    }

}
