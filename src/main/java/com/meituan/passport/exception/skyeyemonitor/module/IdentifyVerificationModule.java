/*
 * Reports identity verification results to Skyeye under "biz_passport" and
 * "identify_verification". A success sends the caller's map as given. A failure copies the
 * ApiException's code, message and type into a map, then sends it to one of two sub-events chosen
 * by the error code.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.meituan.passport.exception.ApiException;
import com.sankuai.meituan.skyeye.library.core.Skyeye;

import java.util.HashMap;
import java.util.Map;

public class IdentifyVerificationModule implements SkyeyeModule {

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return "identify_verification";
    }

    /**
     * 成功率
     */
    public void reportSuccess(Map<String, Object> map) {
        Skyeye.reportEvent(getBizName(), getEventName(), "identify_verification_success", map);
    }

    /**
     * 二次放号失败上报
     * 101202、101203、101211 按资产校验上报，其余按失败上报
     */
    public void reportVerificationResult(ApiException apiException) {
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
        // The code picks the sub-event. For example, code 101203 goes to the asset-check sub-event
        // "identify_verification_moneycheck", while 101204 or any other code goes to
        // "identify_verification_failed".
        if (apiException.code == 101202
                || apiException.code == 101203
                || apiException.code == 101211) {
            Skyeye.reportEventWithTag(getBizName(), getEventName(), "identify_verification_moneycheck",
                    "二次放号资产校验", data);

        } else {
            Skyeye.reportEventWithTag(getBizName(), getEventName(), "identify_verification_failed",
                    "二次放号失败", data);
        }

    }
}
