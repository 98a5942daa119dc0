/*
 * Field request wrapping one string in a factory built by ClickActionFactory.create; it validates
 * only if the parent check passes, and locking covers only this value.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ClickActionFactory;

public class StringParamRequest extends FieldRequest {

    public ClickActionFactory<String> value;

    public StringParamRequest(String s) {
        this.value = ClickActionFactory.create(s);
    }

    @Override
    public boolean checkParams() {
        return super.checkParams() && value != null;
    }

    @Override
    protected void lockSubParams() {
        value.lock();
    }
}
