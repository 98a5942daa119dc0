/*
 * Base for an app's push settings: subclasses supply the app key, secret, host, path, port,
 * timeout, retry count and whether the build is a beta. This class keeps the chosen push
 * environment in the "pushEnv" key of the default MultiProcessPushStore. switchEnv writes that key
 * and isBetaEnv reads it back, so a stored beta choice only counts on beta builds.
 */
package com.dianping.base.push.pushservice;

import android.content.Context;

public abstract class PushEnvConfig {
    public void switchEnv(Context context, boolean beta) {
        try {
            String env = MultiProcessPushStore.getInstance(context).getString("pushEnv", null);
            // Only a real change of environment rewrites pushEnv and empties pushToken; a stored
            // "product" with beta false writes nothing, while a missing value writes "product" and
            // clears the token.
            if (beta && !"beta".equals(env)) {
                MultiProcessPushStore.getInstance(context).putString("pushEnv", "beta");
                MultiProcessPushStore.getInstance(context).putString("pushToken", "");
            } else if (!beta && !"product".equals(env)) {
                MultiProcessPushStore.getInstance(context).putString("pushEnv", "product");
                MultiProcessPushStore.getInstance(context).putString("pushToken", "");
            }
        } catch (Exception e) {
            // A null Context ends up here, and the store is left unchanged.
            e.printStackTrace();
        }
    }

    public boolean isBetaEnv(Context context) {
        if (isBetaBuild()) {
            String env = null;
            try {
                env = MultiProcessPushStore.getInstance(context).getString("pushEnv", "product");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the store could not be opened, env is still null here and the result is false.
            return "beta".equals(env);
        }
        return false;
    }

    public abstract boolean isBetaBuild();

    /**
     * Subclasses that do not override this get null, just as isEnabled and getRecorder default to
     * false and null.
     */
    public PushInfo getPushInfo(Context context) {
        return null;
    }

    public abstract String getAppKey();

    public abstract String getSecret();

    public abstract String getPushHost();

    public abstract String getPushPath();

    public abstract int getPort();

    public abstract int getTimeout();

    public abstract int getRetryCount();

    public abstract int getVersionCode();

    public abstract String getUrl();

    public boolean isEnabled() {
        return false;
    }

    public com.dianping.base.push.pushservice.recorder.PushRecorder getRecorder()
    {
        return null;
    }
}
