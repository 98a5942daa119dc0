/*
 * Zip function that checks a mobile code using the stored parameter map plus the fingerprint and
 * identity token strings that requestWithToken pairs into it.
 */
package com.meituan.passport.utils;

import java.util.Map;

import rx.functions.Func2;

final class MapRequestFunc implements Func2 {

    private final Map params;

    private MapRequestFunc(Map params) {
        this.params = params;
    }

    public static Func2 create(Map params) {
        return new MapRequestFunc(params);
    }

    @Override
    public Object call(Object fingerprint, Object identityToken) {
        return MobileCodeUtils.checkMobileCode(params, (String) fingerprint, (String) identityToken);
    }

}
