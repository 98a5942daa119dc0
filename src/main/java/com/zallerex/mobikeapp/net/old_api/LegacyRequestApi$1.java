/*
 * Upload listener that carries five captured values into its native onSuccess, onFailure and
 * isUploadEnabled callbacks.
 */
package com.zallerex.mobikeapp.net.old_api;

import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.mobikeapp.util.PictureUploader;

import mt.protect.Installer;

final class LegacyRequestApi$1 implements PictureUploader.UploadListener {
    final String val$key;
    final String val$name;
    final String val$folder;
    final StringHttpHandler val$handler;
    final String val$token;

    static {
        Installer.installClass(LegacyRequestApi$1.class, 13);
    }

    /**
     * Stores the values in final fields so the callbacks can read them later. Four of the five are
     * Strings, so the caller must pass them in key, name, folder, handler, token order; the
     * compiler would not flag a swap.
     */
    LegacyRequestApi$1(String str, String str2, String str3, StringHttpHandler stringHttpHandler, String str4) {
        this.val$key = str;
        this.val$name = str2;
        this.val$folder = str3;
        this.val$handler = stringHttpHandler;
        this.val$token = str4;
    }

    @Override
    public native void onFailure(String str);

    @Override
    public native boolean isUploadEnabled();

    @Override
    public native void onSuccess(String str, String str2);
}
