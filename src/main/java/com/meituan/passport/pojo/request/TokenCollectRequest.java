/*
 * Sends a token and an integer collect source as field entries under token and collect_source;
 * both factories must be non-null to validate.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ClickActionFactory;

import java.util.Map;

public class TokenCollectRequest extends RequestParams {

    public ClickActionFactory<String> token;
    public ClickActionFactory<Integer> collectSource;

    @Override
    public boolean checkParams() {
        return token != null && collectSource != null;
    }

    @Override
    protected void addFieldMap(Map<String, Object> params) {
        // super.addFieldMap is not called, and the base RequestParams version adds nothing.
        putParams(params, "token", token.getValue());
        putParams(params, "collect_source", collectSource.getValue());
    }

    @Override
    protected void lockSubParams() {
        super.lockSubParams();
        token.lock();
        collectSource.lock();
    }
}
