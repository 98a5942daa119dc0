// Stand-in for the group's app update SDK: the listener of an update's states and download.
package com.meituan.android.uptodate.interfac;

import com.meituan.android.uptodate.model.VersionInfo;

public interface c {
    /** Whether the app shows the update dialogs itself. */
    boolean a();

    /** A new state of the update (3 offer, 4 downloading, 8 download failed, 14 downloaded). */
    void a(int state, VersionInfo info, Exception exception);

    /** Download progress in bytes. */
    void a(long downloadSize, long totalSize);
}
