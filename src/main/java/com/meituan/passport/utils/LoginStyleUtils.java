/*
 * Resolves a login type, 1 or 2, from LoginRiskConfig flags. Type 2 is chosen only when its config
 * is enabled, except that a request carrying a fromOrderFragment extra always gets 2. The strict
 * variant returns 1 whenever type 1 is forced.
 */
package com.meituan.passport.utils;

import com.meituan.passport.LoginRiskConfig;
import com.meituan.passport.pojo.request.RequestParams;

public class LoginStyleUtils {

    /**
     * 根据请求参数和配置解析类型
     *
     * @param requestParams 请求参数
     * @return type
     */
    public static int resolveRequestType(RequestParams requestParams) {
        // Any non-null fromOrderFragment value wins before the config is consulted.
        if (requestParams.getExtraParam("fromOrderFragment") != null) {
            return 2;
        } else if (!LoginRiskConfig.isType2Enabled()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * 根据配置解析默认类型
     *
     * @return type
     */
    public static int resolveDefaultType() {
        if (!LoginRiskConfig.isType2Enabled()) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * 根据配置解析类型，配置强制时返回1
     *
     * @return type
     */
    public static int resolveStrictType() {
        if (LoginRiskConfig.isType1Forced()) {
            return 1;
        } else if (!LoginRiskConfig.isType2Enabled()) {
            return 1;
        } else {
            return 2;
        }
    }
}
