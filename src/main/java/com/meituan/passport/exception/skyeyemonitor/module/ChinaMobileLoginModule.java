/*
 * Reports China Mobile login backend errors to Skyeye under "biz_passport" and
 * "chinamobile_login". The caller's map is forwarded unchanged with a backend-error tag.
 */
package com.meituan.passport.exception.skyeyemonitor.module;

import com.sankuai.meituan.skyeye.library.core.Skyeye;

import java.util.Map;

public class ChinaMobileLoginModule implements SkyeyeModule {

    public String getBizName() {
        return "biz_passport";
    }

    public String getEventName() {
        return "chinamobile_login";
    }

    /**
     * 登录返回其它异常
     */
    public void reportPassportException(Map<String, Object> map) {
        Skyeye.reportEventWithTag(getBizName(), getEventName(), "chinamobile_login_passport_exception",
                "后台返回错误", map);
    }

}
