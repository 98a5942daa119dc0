/*
 * Passes YICallback's String result and error straight through to the abstract done method that
 * subclasses implement.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.common.YIException;

public abstract class StringCallback extends YICallback<String> {

    public abstract void done(String returnValue, YIException e);

    @Override
    protected void internalDone0(String returnValue, YIException e) {
        done(returnValue, e);
    }
}
