package com.meituan.android.cipstorage;

import android.content.Context;

import java.io.File;

/**
 * Sets up a channel's file directories.
 */
public final class s {
    private s() {
    }

    /**
     * Creates the directory of the path within the channel, where it is kept; returns whether it
     * exists now.
     */
    public static boolean a(Context context, String channel, ChannelDirLocation kind, String path) {
        if (context == null) {
            return false;
        }
        File dir = CipsChannel.getChannelDir(context, channel, path, kind);
        return dir.isDirectory() || dir.mkdirs();
    }
}
