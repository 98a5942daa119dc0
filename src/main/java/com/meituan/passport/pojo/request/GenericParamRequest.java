/*
 * Field request carrying one generic value; it validates only if the parent's checks pass and
 * value is non-null, and it locks the parent's sub-parameters before value.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ClickActionFactory;

public class GenericParamRequest<T> extends FieldRequest {

    public ClickActionFactory<T> value;

    public GenericParamRequest(ClickActionFactory<T> value) {
        this.value = value;
    }

    @Override
    public boolean checkParams() {
        return super.checkParams() && value != null;
    }

    @Override
    protected void lockSubParams() {
        super.lockSubParams();
        value.lock();
    }
}
