/*
 * Builds form fields from an encrypted mobile, country code, ticket, request and response codes
 * and a password; every factory must be set for validation to pass, and only the mobile goes
 * through RsaEncryptor.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ClickActionFactory;
import com.meituan.passport.encryption.RsaEncryptor;

import java.util.Map;

public class MobileTicketRequest extends RequestParams {
    public ClickActionFactory<String> encryptedMobile;
    public ClickActionFactory<String> countryCode;
    public ClickActionFactory<String> ticket;
    public ClickActionFactory<String> requestCode;
    public ClickActionFactory<String> responseCode;
    public ClickActionFactory<String> password;

    @Override
    public boolean checkParams() {
        // The base RequestParams check returns true unless overridden, so in practice the six null
        // checks decide.
        return super.checkParams() && encryptedMobile != null && countryCode != null && ticket != null
                && requestCode != null && responseCode != null && password != null;
    }

    @Override
    protected void addFieldMap(Map<String, Object> params) {
        super.addFieldMap(params);
        // The value from encryptedMobile is passed through RsaEncryptor.encryptValue before it is
        // put.
        putParams(params, "encryptMobile", RsaEncryptor.encryptValue(encryptedMobile.getValue()));
        putParams(params, "countryCode", countryCode.getValue());
        putParams(params, "pwd", password.getValue());
        putParams(params, "ticket", ticket.getValue());
        putParams(params, "requestCode", requestCode.getValue());
        putParams(params, "responseCode", responseCode.getValue());
    }
}
