/*
 * Reports China Telecom login backend errors to Skyeye under "biz_passport" and
 * "chinatelecom_login". The caller's map is forwarded unchanged.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.sankuai.meituan.skyeye.library.core.Skyeye;

import java.util.Map;

public class ChinaTelecomLoginModule implements SkyeyeModule {

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return "chinatelecom_login";
    }

    /**
     * 天翼登录返回其它异常
     * （401~405）的错误
     */
    public void reportPassportException(Map<String, Object> map) {
        // The tag names the 401~405 range, but this method checks no code, so the caller must
        // decide when to report.
        Skyeye.reportEventWithTag(getBizName(), getEventName(), "chinatelecom_login_passport_exception",
                "401~405错误", map);
    }

}
