/*
 * Wraps three strings, each through ClickActionFactory.create, as a field request; validation
 * checks only that the three factories are non-null, and locking locks them in order.
 */
package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ClickActionFactory;

public class TripleParamRequest extends FieldRequest {

    public ClickActionFactory<String> first;
    public ClickActionFactory<String> second;
    public ClickActionFactory<String> third;

    public TripleParamRequest(String first, String second, String third) {
        this.first = ClickActionFactory.create(first);
        this.second = ClickActionFactory.create(second);
        this.third = ClickActionFactory.create(third);
    }

    @Override
    public boolean checkParams() {
        // The parent's checkParams is not consulted here.
        return first != null && second != null && third != null;
    }

    @Override
    protected void lockSubParams() {
        first.lock();
        second.lock();
        third.lock();
    }
}
