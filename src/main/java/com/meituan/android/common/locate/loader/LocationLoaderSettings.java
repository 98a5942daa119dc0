/*
 * Declares what a loader reports: whether a location result of either type is acceptable, plus the
 * timing and distance values that drive GPS requests and delivery.
 */
package com.meituan.android.common.locate.loader;

import com.meituan.android.common.locate.LocateResult;
import com.meituan.android.common.locate.MtLocateResult;

public interface LocationLoaderSettings {
    public boolean isAcceptable(LocateResult result);

    public boolean isAcceptable(MtLocateResult update);

    public long getLocationTimeout();

    public long getGpsFixFirstWait();

    public long getDeliverInterval();

    public long getGpsMinTime();

    public float getGpsMinDistance();
}
