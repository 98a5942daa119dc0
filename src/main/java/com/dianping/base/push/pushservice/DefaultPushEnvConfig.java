/*
 * Implements PushEnvConfig with constant answers: isBetaBuild is false, each String getter returns
 * an empty string and each int getter returns 0, so no setting depends on the build or
 * environment.
 */
package com.dianping.base.push.pushservice;

public class DefaultPushEnvConfig extends PushEnvConfig {
    @Override
    public boolean isBetaBuild() {
        return false;
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public String getSecret() {
        return "";
    }

    @Override
    public String getPushHost() {
        return "";
    }

    @Override
    public String getPushPath() {
        return "";
    }

    @Override
    public int getPort() {
        return 0;
    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public int getVersionCode() {
        return 0;
    }

    @Override
    public String getUrl() {
        return "";
    }
}
