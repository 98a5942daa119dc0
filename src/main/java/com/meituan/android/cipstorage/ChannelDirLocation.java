package com.meituan.android.cipstorage;

import android.content.Context;

import java.io.File;

/**
 * Where a channel's files are kept. {@link #INTERNAL}: under the app's own files, kept until the
 * app removes them.
 */
public final class ChannelDirLocation {
    public static final ChannelDirLocation INTERNAL = new ChannelDirLocation();

    private ChannelDirLocation() {
    }

    File root(Context context) {
        return new File(context.getFilesDir(), CipsPaths.DIR);
    }
}
