/*
 * Zip function that turns a fingerprint and identity token into the open API's reset-password
 * check, sending the new password RSA-encrypted while the verification code and captcha token go
 * as given.
 */
package com.meituan.passport.utils;

import com.meituan.passport.encryption.RsaEncryptor;

import rx.functions.Func2;

final class ResetPasswordFunc implements Func2 {

    private final String password;
    private final String verifyCode;
    private final String captchaToken;

    private ResetPasswordFunc(String password, String verifyCode, String captchaToken) {
        this.password = password;
        this.verifyCode = verifyCode;
        this.captchaToken = captchaToken;
    }

    public static Func2 create(String password, String verifyCode, String captchaToken) {
        return new ResetPasswordFunc(password, verifyCode, captchaToken);
    }

    @Override
    public Object call(Object fingerprint, Object identityToken) {
        // Encryption runs each time zip calls this function, not when the function is created.
        return ApiHelper.getOpenApi().resetPasswordCheck(RsaEncryptor.encryptValue(password), verifyCode, captchaToken, (String) fingerprint, (String) identityToken);
    }
}
