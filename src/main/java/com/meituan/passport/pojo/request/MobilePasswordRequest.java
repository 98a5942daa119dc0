/*
 * Builds mobile-password login fields under encryptUser, countryCode and pwd: the number goes
 * through RsaEncryptor.encryptValue, the password through RsaEncryptor.encrypt, and the country
 * code is sent as given.
 */
package com.meituan.passport.pojo.request;

import android.support.annotation.RestrictTo;

import com.meituan.passport.clickaction.ClickActionFactory;
import com.meituan.passport.encryption.RsaEncryptor;
import com.meituan.passport.pojo.Mobile;

import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class MobilePasswordRequest extends FieldRequest {

    public ClickActionFactory<Mobile> mobile;
    public ClickActionFactory<String> password;

    @Override
    public boolean checkParams() {
        // Skips super.checkParams(), so only these two factories decide validity.
        return mobile != null && password != null;
    }

    @Override
    protected void addFieldMap(Map<String, Object> params) {
        // Parent entries are added first; the puts below overwrite same-named keys unless their
        // value is null, which putParams skips.
        super.addFieldMap(params);
        putParams(params, "encryptUser", RsaEncryptor.encryptValue(mobile.getValue().number));
        putParams(params, "countryCode", mobile.getValue().countryCode);
        putParams(params, "pwd", RsaEncryptor.encrypt(password.getValue()));
    }

    @Override
    protected void lockSubParams() {
        mobile.lock();
        password.lock();
    }
}
