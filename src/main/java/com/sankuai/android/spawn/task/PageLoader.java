/*
 * Loader for one Pager that can also track the device location. When enabled, onStartLoading
 * registers with a location service, and a five-second timeout ends the registration if no fresh
 * fix comes. The first loadData loads one page. Later loads, triggered by onContentChanged after
 * the location moves, reuse the pager's data through the optional ResultMerger with the new
 * location.
 */
package com.sankuai.android.spawn.task;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.support.v4.content.ConcurrentTask;

import com.meituan.android.common.locate.LocationEvent;
import com.sankuai.android.spawn.utils.LocationUtils;
import com.sankuai.model.Request;
import com.sankuai.model.pager.Pager;

import java.io.IOException;
import java.util.concurrent.Executor;

import roboguice.RoboGuice;

public class PageLoader<D>
        extends AbstractModelLoader<D>
        implements LocationEvent.Listener {
    // Max location age is 30 minutes.
    private static final long MAX_LOCATION_AGE = 1000 * 60 * 30;
    /**
     * Five minutes (300,000 ms) is the age limit for cached fixes from providers other than
     * "mark"; the thirty-minute limit is 1,800,000 ms.
     */
    private static final long MAX_LOCATION_AGE_SHORT = 1000 * 60 * 5;
    private final boolean locationEnabled;

    private com.meituan.android.common.locate.LocationService locator;
    private final Handler handler = new Handler();
    /**
     * Ends the location registration when no fresh fix arrives within the delay set in
     * onStartLoading.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            locator.finish(PageLoader.this);
        }

    };
    private final ResultMerger<D> merger;
    private final Pager<D> pager;
    private boolean loaded;
    private Location location;

    /**
     * Combines loaded data with a location. loadData ignores the return value on the first page
     * and returns it on later loads.
     */
    public static abstract interface ResultMerger<D> {
        public abstract D merge(D paramD, Location paramLocation);
    }


    /**
     * Constructor
     *
     * @param paramContext         上下文
     * @param paramResultMerger    结果合并
     * @param paramLocation        当前位置
     * @param paramBoolean         是否请求定位
     * @param paramPager           分页
     * @param paramString          未使用
     */
    public PageLoader(Context paramContext,
                      ResultMerger<D> paramResultMerger,
                      android.location.Location paramLocation,
                      boolean paramBoolean,
                      Pager<D> paramPager,
                      String paramString) {
        super(paramContext);
        this.merger = paramResultMerger;
        this.pager = paramPager;
        // The location service comes from the RoboGuice injector. paramLocation is the location
        // used for merging until a fix arrives.
        this.locator = ((com.meituan.android.common.locate.LocationService)
                RoboGuice.getInjector(paramContext)
                        .getInstance(com.meituan.android.common.locate.LocationService.class));
        this.location = paramLocation;
        this.locationEnabled = paramBoolean;
    }


    public PageLoader(Context paramContext,
                      ResultMerger<D> paramResultMerger,
                      android.location.Location paramLocation,
                      boolean paramBoolean,
                      Pager<D> paramPager) {
        this(paramContext, paramResultMerger, paramLocation, paramBoolean, paramPager, null);
    }

    @Override
    protected void onStopLoading() {
        this.handler.removeCallbacks(this.timeoutTask);
        this.locator.cancel(this);
        super.onStopLoading();
    }


    /**
     * 位置更新回调接口
     *
     * @param locationEvent 位置更新事件
     * @return 是否要定位
     */
    @Override
    public boolean onLocationChanged(LocationEvent locationEvent) {

        if (isFreshLocation(locationEvent)) {

            Location l = locationEvent.location;
            // Only a first location, or a move above 100 by LocationUtils.distance, marks the
            // content changed. The loader then reloads now if started, or on its next start.
            if (this.location == null
                    || LocationUtils.distance(
                            l.getLatitude(), l.getLongitude(), this.location) > 100.0F) {
                this.location = l;
                onContentChanged();

            }

            // Any fresh fix, moved or not, ends the registration and the timeout. This branch
            // returns false; stale fixes return true.
            this.locator.finish(this);

            this.handler.removeCallbacks(this.timeoutTask);

            return false;
        }

        return true;
    }


    /**
     * 定位是否有效 ：
     * 1. 非缓存的定位直接有效
     * 2. 根据定位来源选择可接受的时长
     * 3. 当前时间是否在最后定位的可接受范围内
     *
     * @param locationEvent 定位事件
     * @return 定位是否有效
     */
    public boolean isFreshLocation(LocationEvent locationEvent) {
        // Example: a cached fix aged 6 minutes (360,000 ms) is stale from any provider other than
        // "mark", but passes the thirty-minute limit when from "mark".
        return (!locationEvent.cached) ||
                ("mark".equals(locationEvent.location.getProvider()) ?
                        System.currentTimeMillis() - locationEvent.time < MAX_LOCATION_AGE :
                        System.currentTimeMillis() - locationEvent.time < MAX_LOCATION_AGE_SHORT);
    }

    @Override
    protected void onStartLoading() {

        if (this.locationEnabled) {
            // Registration and the timeout start before super.onStartLoading, which delivers
            // cached data and may start a load.
            this.locator.register(this, false);

            this.handler.postDelayed(this.timeoutTask, 5000L);
        }

        super.onStartLoading();
    }


    protected D loadData()
            throws IOException {
        // Later loads never fetch. They return null if the last load failed or the pager has no
        // data; otherwise they return the pager's data, merged when a merger exists, even with a
        // null location.
        if (this.loaded) {
            if (getException() != null || this.pager.getData() == null) {
                return null;
            }
            if (this.merger == null) {
                return this.pager.getData();
            }
            return this.merger.merge(this.pager.getData(), this.location);

        }

        // Set before loading, so a loadNext that throws still counts as loaded, and later loads
        // then return null.
        this.loaded = true;
        D data = this.pager.loadNext();
        if ((this.merger != null) && (this.location != null)) {
            this.merger.merge(data, this.location);
        }
        return pager.getData();
    }

    @Override
    protected Executor dispatchExecutor() {
        // Local-origin pagers run on the serial executor; all others run on the thread pool.
        if (this.pager.resolveOrigin() == Request.Origin.LOCAL) {
            return ConcurrentTask.SERIAL_EXECUTOR;
        }
        return ConcurrentTask.THREAD_POOL_EXECUTOR;
    }

    /**
     * 获得分页
     */
    public Pager<D> getPager() {
        return this.pager;
    }
}
