/*
 * Sends a token, a union id and an integer type as field entries under token, unionid and type;
 * validation always passes.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ClickActionFactory;

import java.util.Map;

public class UnionIdRequest extends RequestParams {

    public ClickActionFactory<String> token;
    public ClickActionFactory<String> unionId;
    public ClickActionFactory<Integer> type;

    @Override
    protected void addFieldMap(Map<String, Object> params) {
        // A null value from any factory is dropped by putParams rather than sent.
        putParams(params, "token", token.getValue());
        putParams(params, "unionid", unionId.getValue());
        putParams(params, "type", type.getValue());
    }

    @Override
    protected void lockSubParams() {
        token.lock();
        unionId.lock();
        type.lock();
    }

    @Override
    public boolean checkParams() {
        return true;
    }
}
