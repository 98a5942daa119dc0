/*
 * Holds a version, Ver1_0 by default, and a policy; setVersion ignores null and returns the
 * current version.
 */
package com.meituan.android.common.candy;

public class CandyBase {
    protected CandyVersion version = CandyVersion.Ver1_0;
    protected CandyPolicy policy = null;

    public CandyVersion setVersion(CandyVersion ver) {
        if (ver != null)
            this.version = ver;
        return this.version;
    }
}
