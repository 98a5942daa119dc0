/*
 * Accepts every non-cached result, and a cached result only while it is younger than
 * cacheValidTime. This overload skips the parent's offline-source check, while the MtLocateResult
 * overload is inherited unchanged. Both constructors set gpsMinDistance to zero. Subclasses pass
 * their own load strategy through the second constructor.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.SystemClock;

import com.meituan.android.common.locate.LocateResult;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.util.LogUtils;

public class InstantStrategy extends NormalStrategy {
    public InstantStrategy() {
        super(LocationLoaderFactory.LoadStrategy.instant);
        gpsMinDistance = 0f;
    }

    public InstantStrategy(LocationLoaderFactory.LoadStrategy loadStrategy) {
        super(loadStrategy);
        gpsMinDistance = 0f;
    }

    @Override
    public boolean isAcceptable(LocateResult locateResult) {

        // 缓存定位结果仅在有效期内接受
        if (locateResult.isCachedLocation) {
            final long now = SystemClock.elapsedRealtime();
            final long delta = now - locateResult.locationGotTime;
            // Uses strict less-than, so a cached result exactly cacheValidTime old is rejected.
            // locationGotTime must be on the elapsed-real-time clock for the difference to be an
            // age.
            final boolean res = delta < cacheValidTime;
            LogUtils.d("current time - locationGotTime: " + (now - locateResult.locationGotTime));
            return res;
        }

        return true;
    }

}
