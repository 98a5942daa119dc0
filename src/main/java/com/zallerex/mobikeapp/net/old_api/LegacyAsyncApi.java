/*
 * Deprecated pair of native static calls that take a long, optionally an int, and report only
 * through the AsyncHttpHandler passed in.
 */
package com.zallerex.mobikeapp.net.old_api;

import com.zallerex.common.model.asynchttp.AsyncHttpHandler;

import mt.protect.Installer;

@Deprecated
public class LegacyAsyncApi {
    static {
        Installer.installClass(LegacyAsyncApi.class, -1610612733);
    }

    public static native void a(long j, int i, AsyncHttpHandler asyncHttpHandler);

    public static native void a(long j, AsyncHttpHandler asyncHttpHandler);

}
