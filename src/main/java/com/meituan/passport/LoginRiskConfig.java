/*
 * Keeps the login risk-control settings in static fields shared by the whole process. The boolean
 * flags, the join key and the risk parameter are written through Builder, while needRisk and
 * partner have their own static setters. Readers see whatever was written last, and the defaults
 * below until then.
 */
package com.meituan.passport;

/**
 * Process-wide settings of the login's risk control: the flags the login screens read and the
 * values sent with a risk-checked login. Builders write the fields at once.
 */
public class LoginRiskConfig {

    private static boolean enabled;
    private static boolean riskControlEnabled;
    private static boolean faceEnabled;
    /**
     * Unlike the other flags, type 2 starts enabled.
     */
    private static boolean type2Enabled = true;
    private static boolean type1Forced;
    private static boolean needRisk;
    /**
     * Stays -1 until setPartner is called.
     */
    private static int partner = -1;
    /**
     * Both strings start empty rather than null, and the builder keeps them so by turning a null
     * argument into an empty string.
     */
    private static String joinKey = "";
    private static String riskParam = "";

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isRiskControlEnabled() {
        return riskControlEnabled;
    }

    public static boolean isFaceEnabled() {
        return faceEnabled;
    }

    public static boolean isType2Enabled() {
        return type2Enabled;
    }

    public static boolean isType1Forced() {
        return type1Forced;
    }

    public static boolean isNeedRisk() {
        return needRisk;
    }

    public static void setNeedRisk(boolean needRisk) {
        LoginRiskConfig.needRisk = needRisk;
    }

    public static int getPartner() {
        return partner;
    }

    public static void setPartner(int partner) {
        LoginRiskConfig.partner = partner;
    }

    public static String getJoinKey() {
        return joinKey;
    }

    public static String getRiskParam() {
        return riskParam;
    }

    /**
     * The builders of the subclasses return their own type from each call.
     */
    @SuppressWarnings("unchecked")
    public static class Builder<B extends Builder<B>> {

        /**
         * Each setter writes the shared static field at once, so there is no build step, and two
         * builders in use write the same settings.
         */
        public B enabled(boolean value) {
            enabled = value;
            // The unchecked cast returns the subclass's own type when it is declared as X extends
            // Builder<X>, so chained calls keep the subclass's methods in reach.
            return (B) this;
        }

        public B riskControlEnabled(boolean value) {
            riskControlEnabled = value;
            return (B) this;
        }

        public B faceEnabled(boolean value) {
            faceEnabled = value;
            return (B) this;
        }

        public B type2Enabled(boolean value) {
            type2Enabled = value;
            return (B) this;
        }

        public B type1Forced(boolean value) {
            type1Forced = value;
            return (B) this;
        }

        public B joinKey(String value) {
            joinKey = value == null ? "" : value;
            return (B) this;
        }

        public B riskParam(String value) {
            riskParam = value == null ? "" : value;
            return (B) this;
        }
    }
}
