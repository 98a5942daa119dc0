/*
 * Keeps the passport SDK settings as process-wide static fields, read through static getters, most
 * of them limited to the library group. The only writers are private setters reached through
 * Builder. Builder methods write straight to those statics, so each call takes effect at once and
 * there is no build step.
 */
package com.meituan.passport;

import android.support.annotation.RestrictTo;
import android.text.TextUtils;

public final class PassportConfig extends LoginRiskConfig {

    /**
     * Switches start true; only report, SSO, auto and web have setters in this class, so the
     * others keep their starting value.
     */
    private static boolean enabled = true;
    private static boolean enableReport = true;
    private static boolean enableCrash = true;
    private static boolean enableSso = true;
    private static boolean enableLog = true;
    private static boolean enableWeb = true;
    private static boolean enableAuto = true;
    private static boolean enableSecure = true;

    /**
     * These start null, and sdkVersion starts at 0; getters return them as they are, so callers
     * must allow for null.
     */
    private static String channel;
    private static String appKey;
    private static String appSecret;
    private static String clientId;
    private static String clientSecret;
    private static int sdkVersion;

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getChannel() {
        return channel;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isReportEnabled() {
        return enableReport;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isCrashEnabled() {
        return enableCrash;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isSsoEnabled() {
        return enableSso;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isWebEnabled() {
        return enableWeb;
    }

    public static boolean isAutoEnabled() {
        return enableAuto;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getAppSecret() {
        return appSecret;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getAppKey() {
        return appKey;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getClientId() {
        return clientId;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static String getClientSecret() {
        return clientSecret;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static boolean isSecureEnabled() {
        return enableSecure;
    }

    public static int getSdkVersion() {
        return sdkVersion;
    }

    private static void setReportEnabled(boolean enableReport) {
        PassportConfig.enableReport = enableReport;
    }

    private static void setChannel(String channel) {
        PassportConfig.channel = channel;
    }

    private static void setAutoEnabled(boolean autoEnabled) {
        PassportConfig.enableAuto = autoEnabled;
    }

    private static void setSsoEnabled(boolean ssoEnabled) {
        PassportConfig.enableSso = ssoEnabled;
    }

    private static void setWebEnabled(boolean webEnabled) {
        PassportConfig.enableWeb = webEnabled;
    }

    /**
     * Each call gives a fresh Builder, but every Builder writes the same static fields, so the
     * last call of a setter wins.
     */
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Passes itself as LoginRiskConfig.Builder's type argument; each method here returns this for
     * chaining.
     */
    public static final class Builder extends LoginRiskConfig.Builder<Builder> {

        /**
         * A null or empty channel is ignored and the earlier value stays; for example, channel("")
         * after channel("x") keeps "x".
         */
        public Builder channel(String channel) {
            if (!TextUtils.isEmpty(channel)) {
                setChannel(channel);
            }
            return this;
        }

        /**
         * Stores the argument directly whatever its name: reportEnabled(false) makes
         * isReportEnabled return false at once.
         */
        public Builder reportEnabled(boolean logEnabled) {
            setReportEnabled(logEnabled);
            return this;
        }

        public Builder ssoEnabled(boolean logEnabled) {
            setSsoEnabled(logEnabled);
            return this;
        }

        public Builder autoEnabled(boolean logEnabled) {
            setAutoEnabled(logEnabled);
            return this;
        }

        public Builder webEnabled(boolean rawApiEnabled) {
            setWebEnabled(rawApiEnabled);
            return this;
        }
    }

}
