// Stand-in for the statistics SDK's environment: what the host tells it of the user and place.
package com.meituan.android.common.statistics.Interface;

public abstract class AbsEnvironment {
    public abstract String getLat();

    public abstract String getLng();

    public abstract String getCityId();

    public abstract String getLoginType();

    public abstract String getUid();

    public abstract String getCh();

    public abstract String getLch();
}
