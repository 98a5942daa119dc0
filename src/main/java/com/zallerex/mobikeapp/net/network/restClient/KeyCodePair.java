/*
 * Immutable pair of a string key and an Integer code that may be null. equals, hashCode and
 * toString are native, so hash-based collections depend on behaviour defined outside Java.
 */
package com.zallerex.mobikeapp.net.network.restClient;

import mt.protect.Installer;

public final class KeyCodePair {
    public final String key;
    public final Integer code;
    static {
        Installer.installClass(KeyCodePair.class, -2147483645);
    }
    public final native String a();

    public KeyCodePair(String key, Integer code) {
        this.key = key;
        this.code = code;
    }

    @Override
    public native boolean equals(Object other) ;

    @Override
    public native int hashCode() ;

    @Override
    public native String toString() ;
}
