/*
 * Looks up the platform's one-argument get method by reflection once, when the class loads, and
 * keeps it for every later read. If the lookup fails, the field stays null and every read returns
 * the caller's default.
 */
package com.dianping.base.push.pushservice.util;

import java.lang.reflect.Method;

/**
 * Reads the device's system properties (the ROM's build properties) through the platform's
 * android.os.SystemProperties; an unset property reads as "" or the default given.
 */
public class SystemProperties {
    private static final SystemProperties INSTANCE = new SystemProperties();

    private final Method get;

    private SystemProperties() {
        Method method = null;
        try {
            method = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.get = method;
    }

    public static SystemProperties getInstance() {
        return INSTANCE;
    }

    public String getProperty(String name) {
        return getProperty(name, "");
    }

    /** The property's value, or the default when it is unset or can't be read. */
    public String getProperty(String name, String defaultValue) {
        if (get == null) {
            return defaultValue;
        }
        try {
            // get is static, so it is invoked with a null receiver. The default is applied here
            // rather than passed to the platform.
            Object value = get.invoke(null, name);
            // An empty value counts as unset, so hasProperty is true only for a non-empty value.
            return value == null || ((String) value).length() == 0 ? defaultValue : (String) value;
        } catch (Exception e) {
            // Any reflective failure, including a non-String result, also yields the default.
            return defaultValue;
        }
    }

    public boolean hasProperty(String name) {
        return getProperty(name).length() > 0;
    }
}
