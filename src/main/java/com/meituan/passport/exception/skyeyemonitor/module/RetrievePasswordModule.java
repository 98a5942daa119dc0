/*
 * Reports password retrieval results to Skyeye under "biz_passport" and "retrieve_password". A
 * success forwards the caller's map. A failure copies the ApiException's code, message and type
 * into a map, then sends it to one of two sub-events chosen by the error code.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.Skyeye;

import java.util.HashMap;
import java.util.Map;

public class RetrievePasswordModule implements SkyeyeModule {

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return "retrieve_password";
    }

    /**
     * 成功率
     */
    public void reportSuccess(Map<String, Object> map) {
        Skyeye.reportEvent(getBizName(), getEventName(), "retrieve_password_success", map);
    }

    /**
     * 找回密码失败上报
     * 101016、101084 按密码设置不合规范上报，其余按找回密码失败上报
     */
    public void reportResetResult(ApiException apiException) {
        // A null exception reports nothing.
        if (apiException == null) {
            return;
        }
        Map<String, Object> data = new HashMap<>();
        if (apiException != null) {
            data.put("code", apiException.code);
            data.put("message", apiException.getMessage());
            data.put("type", apiException.type);
        }
        // Codes 101016 and 101084 go to "retrieve_password_userset_error", the non-compliant
        // password sub-event; any other code, such as 101017, goes to "retrieve_password_failed".
        if (apiException.code == 101016
                || apiException.code == 101084) {
            Skyeye.reportEventWithTag(getBizName(), getEventName(), "retrieve_password_userset_error",
                    "密码设置不合规范", data);

        } else {
            Skyeye.reportEventWithTag(getBizName(), getEventName(), "retrieve_password_failed",
                    "找回密码失败", data);
        }

    }

}
