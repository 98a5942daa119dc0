/*
 * Callback for fetching leave-message configuration; the config list is passed on to done together
 * with the exception.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.bean.YILeaveMessageConfig;
import com.synovia.yiconnect.im.common.YIException;

import java.util.ArrayList;

public abstract class YIGetLeaveMessageConfigCallBack extends YICallback<ArrayList<YILeaveMessageConfig>> {
    public abstract void done(ArrayList<YILeaveMessageConfig> yiLeaveMessageConfigs, YIException exception);

    @Override
    protected void internalDone0(ArrayList<YILeaveMessageConfig> returnValue, YIException exception) {
        // Both values pass through unchanged, so a failed call may deliver whatever list the
        // caller received.
        done(returnValue, exception);
    }
}
