/*
 * Accepts results produced after the strategy was created. Non-cached results pass outright. A
 * cached result passes only when its got-time on the elapsed-real-time clock is later than
 * createTime. The LocateResult overload first drops offline-marked locations; the MtLocateResult
 * overload has no offline check. It extends the loader base directly, not NormalStrategy, so no
 * cache-validity window applies.
 */
package com.meituan.android.common.locate.loader.strategy;

import android.os.Bundle;
import android.os.SystemClock;

import com.meituan.android.common.locate.LocateResult;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MtLocateResult;
import com.meituan.android.common.locate.loader.AbstractLocationLoader;
import com.meituan.android.common.locate.util.LogUtils;

public class RefreshStrategy extends AbstractLocationLoader {

    /**
     * Fixed at construction. Moving the reference point needs a new instance.
     */
    private final long createTime;

    public RefreshStrategy() {
        super(LocationLoaderFactory.LoadStrategy.refresh);
        createTime = SystemClock.elapsedRealtime();
    }

    @Override
    public boolean isAcceptable(LocateResult locateResult) {
        LogUtils.d("Refresh isCachedLocation : " + locateResult.isCachedLocation);
        LogUtils.d("Refresh locationGotTime : " + locateResult.locationGotTime + " createTime : " + createTime);

        /*
         * 当location的extra中的from字段为offline
         * 过滤掉
         */
        if (null != locateResult.location) {
            final Bundle extras = locateResult.location.getExtras();
            if (extras != null && extras.getString("from", "").startsWith("offline")) {
                return false;
            }
        }

        // Example: with createTime 5000, a cached result got at 4800 is rejected and one got at
        // 5200 is accepted. A non-cached result is accepted whatever its time.
        return !locateResult.isCachedLocation || locateResult.locationGotTime > createTime;
    }

    @Override
    public boolean isAcceptable(MtLocateResult cachedMt) {
        LogUtils.d("Refresh isCacheMtLocation : " + cachedMt.isCacheMtLocation);
        LogUtils.d("Refresh locationGotTime : " + cachedMt.locationGotTime + " createTime : " + createTime);
        return !cachedMt.isCacheMtLocation || cachedMt.locationGotTime > createTime;
    }

}
