// Stand-in for the group's app update SDK: a version the update service offers.
package com.meituan.android.uptodate.model;

import java.io.Serializable;

public class VersionInfo implements Serializable {
    /** 1 when the update must be installed before the app can be used. */
    public int forceupdate;
    public String changeLog;
    /** True when this version is newer than the running one. */
    public boolean isUpdated;
}
