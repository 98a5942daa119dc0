// Stand-in for the group's app update SDK: the answer to a version check.
package com.meituan.android.uptodate.interfac;

import com.meituan.android.uptodate.model.VersionInfo;

public interface a {
    /** The newest version, or null when none is known. */
    void a(VersionInfo info);
}
