/*
 * Plain class with a static factory that returns a new instance on every call.
 */
package com.zallerex.mobikeapp.data;

public class ConfigUser {
    public static ConfigUser createFromLoginResponse(String cookies) {
        return new ConfigUser();
    }
}
