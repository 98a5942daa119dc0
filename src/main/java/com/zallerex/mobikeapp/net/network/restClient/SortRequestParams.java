/*
 * HashMap of string pairs whose primitive and Object put overloads are native.
 */
package com.zallerex.mobikeapp.net.network.restClient;

import java.util.HashMap;

import mt.protect.Installer;

@Deprecated
public class SortRequestParams extends HashMap<String, String> {
    static {
        Installer.installClass(SortRequestParams.class, 1610612738);
    }
    public native String put(String key, boolean value) ;
    public native String put(String key, int value) ;
    public native String put(String key, double value) ;
    public native String put(String key, long value) ;
    /**
     * Takes Object and returns void, so it overloads HashMap.put rather than overriding it; a
     * String value still resolves to the inherited put.
     */
    public native void put(String key, Object value) ;
}
