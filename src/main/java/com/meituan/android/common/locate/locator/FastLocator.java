/*
 * Runs a one-shot quick location. A singleton built by initInstance wires one Listener into a GPS
 * provider, a network requester and the given notifier. start launches both providers; the first
 * GPS fix or network response is converted to an MtLocation and pushed to the notifier. Results,
 * cached values and flags live in static volatile fields shared through static getters.
 * updateResultState latches resultReady. stop releases the providers, clears the static results,
 * records timing to the startup monitor once and flushes the error log.
 */
package com.meituan.android.common.locate.locator;

import android.content.Context;
import android.location.Location;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.android.common.locate.LocateResult;
import com.meituan.android.common.locate.LocationNotifier;
import com.meituan.android.common.locate.MtLocateResult;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.babel.TimeMonitorContainer;
import com.meituan.android.common.locate.provider.ContextHolder;
import com.meituan.android.common.locate.provider.GpsLocationProvider;
import com.meituan.android.common.locate.provider.LocateRequester;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.concurrent.locks.ReentrantLock;

import okhttp3.OkHttpClient;

public class FastLocator {
    private Listener listener;

    /**
     * Elapsed-real-time stamp set by start and passed to the notifier with every fast location.
     */
    private long startTime;

    /**
     * gps定位方式位置结果
     */
    private volatile static Location location;

    /**
     * 网络定位方式返回的位置结果
     */
    private volatile static String netResponse;

    /**
     * Filled by the listener's onCacheUpdated when the cache object is an MtLocateResult. start
     * replays it if it is already present, and clearState resets it.
     */
    private volatile static MtLocateResult cachedLocation;

    /**
     * Filled by onCacheUpdated when the cache object is a LocateResult. Nothing in this class
     * reads it except the getter.
     */
    private volatile static LocateResult cachedLocateResult;

    /**
     * 用于业务获取是否使用快速定位成功标志
     */
    private volatile static boolean resultReady;

    /**
     * Set from start's force argument. While true, every later updateResultState call latches
     * resultReady, even on failure, and later start calls return at once.
     */
    private volatile static boolean forceLocate;

    /**
     * Set by the first stop. Nothing in this class resets it, so each later stop call only logs.
     */
    public volatile static boolean stopped;

    /**
     * tryLock makes a concurrent start return without doing anything instead of waiting.
     */
    private static ReentrantLock startLock = new ReentrantLock(false);

    public static ReentrantLock lock = new ReentrantLock(false);

    /**
     * Collects error fragments, each prefixed with a bar, until flushErrorLog writes them to the
     * monitor and empties the buffer.
     */
    private static StringBuilder errorLog = new StringBuilder();

    private volatile static FastLocator instance;

    private GpsLocationProvider gpsProvider;

    private LocateRequester netProvider;

    private LocationNotifier notifier;

    /**
     * Double-checked locking on the volatile instance. Only the first call's arguments are used;
     * later calls return the existing object and ignore theirs.
     */
    public static FastLocator initInstance(LocationNotifier locationNotifier, int tag, String appKey, int version,
                                            OkHttpClient client) {

        if (null == instance) {
            synchronized (FastLocator.class) {
                if (null == instance) {
                    instance = new FastLocator(locationNotifier, tag, appKey, version, client);
                }
            }
        }

        return instance;
    }


    /**
     * Returns null until initInstance has run.
     */
    public static FastLocator getInstance() {
        return instance;
    }

    public static boolean isResultReady() {
        return resultReady;
    }

    public static MtLocateResult getCachedLocation() {
        return cachedLocation;
    }

    public static LocateResult getCachedLocateResult() {
        return cachedLocateResult;
    }

    public static Location getLocation() {
        return location;
    }

    public static String getNetResponse() {
        return netResponse;
    }

    /**
     * A latch: once resultReady is true it stays true. Otherwise true input sets it, and false
     * input sets it only while forceLocate is set. Example with forceLocate false: false, then
     * true, then false leaves the flag false, then true, then still true.
     */
    static void updateResultState(boolean isSuccess) {
        // if already successful
        if (resultReady) {
            return;
        }

        // if success
        if (isSuccess) {
            resultReady = true;
            return;
        }

        // if fail and force
        if (forceLocate) {
            resultReady = true;
            return;
        }

        resultReady = false;
    }

    private FastLocator(LocationNotifier locationNotifier, int tag, String appKey, int version, OkHttpClient client) {
        try {
            // Callbacks from the providers and notifier write the static result fields and feed
            // each outcome into updateResultState.
            listener = new Listener() {

                public <L> void onCacheUpdated(L cache) {
                    if (cache instanceof MtLocateResult) {
                        cachedLocation = (MtLocateResult) cache;
                    } else if (cache instanceof LocateResult) {
                        cachedLocateResult = (LocateResult) cache;
                    } else {
                        LogUtils.d("Failed to update cache");
                    }
                }

                public void onGpsLocation(Location gpsLoc) {
                    // only update location state once
                    if (null == location && null != gpsLoc) {
                        location = gpsLoc;
                        TimeMonitorContainer.getInstance().getMonitor("locate_startup_perf").putString("returnlocation", String.valueOf(System.currentTimeMillis()));
                        updateResultState(notifyLocation(location));
                        TimeMonitorContainer.getInstance().getMonitor("locate_startup_perf").putString("type", "gps");
                    }
                }

                public void onMtLocation(final MtLocation loc){
                    if (loc != null){
                        // Unlike the GPS and network callbacks, every non-null MtLocation is
                        // forwarded and none is stored.
                        updateResultState(notifyLocation(loc));
                    }
                }

                @Override
                public <T> void onNetworkLocation(T resp, boolean updateCache) {
                    // only update location state once
                    if (TextUtils.isEmpty(netResponse) && null != resp) {
                        try {
                            TimeMonitorContainer.getInstance().getMonitor("locate_startup_perf").putString("returnlocation", String.valueOf(System.currentTimeMillis()));
                            if (resp instanceof ResponseBody) {
                                netResponse = ((ResponseBody) resp).string();
                            } else if (resp instanceof okhttp3.ResponseBody) {
                                netResponse = ((okhttp3.ResponseBody) resp).string();
                            }

                            updateResultState(notifyLocation(netResponse));
                            TimeMonitorContainer.getInstance().getMonitor("locate_startup_perf").putString("type", "net");
                        } catch (Throwable thr) {
                            appendError("updateLocationStream" + thr.getMessage());
                            FastLocator.updateResultState(false);
                        }

                    }
                }

                @Override
                public void onFinished() {
                    // Counted as a failure, which latches resultReady only during a forced run.
                    FastLocator.updateResultState(false);

                }
            };

            // Any throw in this block is only logged. A provider left null is reported later by
            // start as gpsx or netx.
            gpsProvider = new GpsLocationProvider(ContextHolder.getContext(), listener);

            netProvider = new LocateRequester(tag, appKey, version, client, listener);

            this.notifier = locationNotifier;

            this.notifier.setFastLocateListener(listener);

        } catch (Throwable thr) {
            appendError("init" + thr.getMessage());
        }
    }

    /**
     * Null or empty messages are dropped.
     */
    public static void appendError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            errorLog.append("|" + msg);
        }
    }

    private static void flushErrorLog() {
        if (errorLog != null) {
            TimeMonitorContainer.getInstance().getMonitor("locate_startup_perf").putString("exception", errorLog.toString());
            int len = errorLog.length();
            errorLog.delete(0, len);
        }
    }

    /**
     * Does nothing when fast locate is disabled globally. The check calls run before the lock, so
     * they update the latch even when another start holds it.
     */
    public void start(Context context, boolean force) {
        LogUtils.d("fslocator:start." + "sEnableFastLocate=" + LocationUtils.sEnableFastLocate);
        if (!LocationUtils.sEnableFastLocate) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        updateResultState(LocationUtils.checkLocateLackPermission(context));
        updateResultState(LocationUtils.checkLocationServiceStatus(context));
        appendError(String.valueOf(LocationUtils.checkWifiScanStatus(context)));
        if (startLock.tryLock()) {

            // 如果外部强制进行了定位的场景，则此处直接跳过
            if (forceLocate) {
                startLock.unlock();
                return;
            }

            forceLocate = force;

            try {
                // Providers start only if nothing has latched resultReady yet. A cached location
                // already delivered to the listener is replayed through notifyLocation.
                if (resultReady == false) {
                    if (null != gpsProvider) {
                        gpsProvider.startUpdates();
                    } else {
                        appendError("gpsx");
                    }
                    if (null != netProvider) {
                        netProvider.locate();
                    } else {
                        appendError("netx");
                    }

                    if (null != cachedLocation) {
                        updateResultState(notifyLocation(cachedLocation.location));
                    }
                }
                // With neither provider available, nothing can report later. This records a
                // failure, which latches only under force.
                if (null == gpsProvider && null == netProvider) {
                    updateResultState(false);
                }
            } catch (Throwable thr) {
                appendError("start" + thr.getMessage());
                updateResultState(false);
            }
            // Reached on every path out of the try, because the catch above takes any Throwable.
            startLock.unlock();

        }
    }

    /**
     * Only the first call does work. The arrival time is taken before cleanup; then the result and
     * time go to the startup monitor, tracking is posted to FakeMainThread, and the error log is
     * flushed.
     */
    public void stop(boolean isSuccess) {
        LogUtils.d("fslocator:stop." + "sEnableFastLocate=" + LocationUtils.sEnableFastLocate);
        if (!LocationUtils.sEnableFastLocate) {
            return;
        }
        long arrivaltime = System.currentTimeMillis();
        if (!stopped) {
            stopped = true;
            clearState();

            try {
                TimeMonitorContainer.getInstance().getMonitor("locate_startup_perf").putString("result", isSuccess ? "ok" : "fail");
                TimeMonitorContainer.getInstance().getMonitor("locate_startup_perf").putString("arrivaltime", String.valueOf(arrivaltime));
                FakeMainThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        TimeMonitorContainer.getInstance().track("locate_startup_perf");
                    }
                });
                flushErrorLog();
            } catch (Throwable thr) {
                LogUtils.log(getClass(), thr);
            }
        }

    }

    /**
     * Releases the network requester and stops GPS, then nulls both, so the provider getters
     * return null afterwards. The static results and the notifier are cleared too, so later
     * notifyLocation calls fail into its catch and return false.
     */
    private void clearState() {
        try {
            if (netProvider != null) {
                netProvider.release();
                netProvider = null;
            }

            if (gpsProvider != null) {
                gpsProvider.stopUpdates();
                gpsProvider = null;
            }

            location = null;
            netResponse = null;
            cachedLocation = null;
            cachedLocateResult = null;
            notifier = null;
        } catch (Throwable thr) {

            appendError("stop" + thr.getMessage());
        }
    }

    /**
     * Converts the source by type. A String is parsed by the network requester. An exact Location,
     * matched by class name so subclasses do not match, is converted by the GPS provider. An exact
     * MtLocation is used as is. Anything else, or a null conversion, returns false. The location
     * is handed to the notifier with startTime; the return value says whether its coordinates are
     * valid, not whether delivery worked.
     */
    private <D> boolean notifyLocation(D src) {

        if (null == src) {
            return false;
        }

        MtLocation mtloc = null;
        try {
            if (src instanceof String) {
                final String netResponse = (String) src;
                mtloc = netProvider.buildLocation(netResponse);
            } else if (Location.class.getCanonicalName().equals(src.getClass().getCanonicalName())) {
                final Location gpsLoc = (Location) src;
                mtloc = gpsProvider.toMarsLocation(gpsLoc);
            } else if (MtLocation.class.getCanonicalName().equals(src.getClass().getCanonicalName())) {
                mtloc = (MtLocation) src;
            }else {
                return false;
            }

            if (mtloc == null) {
                return false;
            }

            notifier.notifyFastLocation(mtloc, startTime,listener);

        }catch (Throwable thr) {
            appendError("notifyLocation" +  thr.getMessage());
            return false;
        }

        return LocationUtils.isValidLatLon(mtloc);

    }

    public GpsLocationProvider getGpsProvider() {
        return gpsProvider;
    }

    public LocateRequester getNetProvider() {
        return netProvider;
    }

    /**
     * Callbacks used by the providers and notifier to report into FastLocator. The implementation
     * here ignores the second onNetworkLocation argument.
     */
    public interface Listener {
        <L> void onCacheUpdated(L cache);

        void onGpsLocation(final Location location);

        void onMtLocation(final MtLocation location);

        <T> void onNetworkLocation(T response,boolean isCachedState);

        void onFinished();
    }
}
