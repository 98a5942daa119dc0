/*
 * Registered with PluginManager.registerOAuthPlugin; getOAuthPlugin throws until then.
 */
package com.meituan.passport.plugins;

/**
 * The app's ids at the third-party sign-in providers.
 */
public abstract class OAuthPlugin {

    public abstract String getQQAppId();
}
