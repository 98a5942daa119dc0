/*
 * Reports face-login risk-control rejections to Skyeye under "biz_passport" and "face_login". The
 * caller's map is forwarded with a risk-rejection tag.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.sankuai.meituan.skyeye.library.core.Skyeye;

import java.util.Map;

public class FaceLoginModule implements SkyeyeModule {

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return "face_login";
    }

    /**
     * 登录返回异常
     * 风控拒绝
     */
    public void reportRiskRejection(Map<String, Object> map) {
        Skyeye.reportEventWithTag(getBizName(), getEventName(), "face_login_risk_rejection",
                "风控拒绝", map);
    }
}
