/*
 * Gates and performs one-time setup of a native sensor library. start registers a SensorSession
 * with the shared SensorDispatcher, prepares files, runs doInit and then announces readiness.
 * doInit checks preferences and hardware, loads the native library, initialises SensorAPI on the
 * FakeMainThread looper and connects diagnostics logs to the dispatcher. The static flags
 * initialized and sensorSupported record the outcome, and isEnabled reads them. start and doInit
 * lock the same class monitor, so their setup never interleaves.
 */
package com.meituan.android.common.locate.megrez;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.locate.megrez.library.LogInfoProvider;
import com.meituan.android.common.locate.megrez.library.SensorAPI;
import com.meituan.android.common.locate.provider.ContextHolder;
import com.meituan.android.common.locate.provider.LocateConfigProvider;
import com.meituan.android.common.locate.reporter.LocatePrefs;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

public class MegrezInit {

    private static boolean initialized = false;
    private static boolean sensorSupported = true;
    private static String soVersion = "";
    private static LogInfoProvider.Listener logListener;


    static {

        try {

            if (LocationUtils.loadedMegrez(ContextHolder.getContext())) {
                // The listener is created only when LocationUtils.loadedMegrez reports true; each
                // log line from the library is reposted to the FakeMainThread, so dispatcher
                // listeners receive onInfoLog on that thread.
                logListener = new LogInfoProvider.Listener() {
                    @Override
                    public void onLog(final String log) {
                        FakeMainThread.getInstance().post(new Runnable() {
                            @Override
                            public void run() {
                                SensorDispatcher.getInstance().onInfoLog(log);
                            }
                        });
                    }
                };
            }

        } catch (Throwable e) {
            LogUtils.log(e);

        }
    }


    public synchronized static void start(Context context, int bikeId) {
        if (context == null) {
            return;
        }

        try {
            // Without the "loaded_megrez" preference, nothing is registered or initialised.
            if (!LocatePrefs.getPrefs(context).getBoolean("loaded_megrez", false)) {
                return;
            }

            //先于doInit添加监听，因为此处将业务层的监听添加进来，
            //若doInit时候失败需要向业务层反馈信息。
            SensorDispatcher.getInstance().addListener(new SensorSession());
            SensorSession.bikeId = bikeId;
            MegrezLoader.prepare(context);
            doInit(context);
            // onReady is dispatched even when doInit returned false, for example because setup had
            // already happened.
            SensorDispatcher.getInstance().onReady();
        } catch (Throwable e) {
            LogUtils.log(e);
        }

    }


    private static boolean isConfigEnabled(Context context) {
        SharedPreferences preferences = LocatePrefs.getPrefs(context);

        // In the main process, megrez runs only when "enable_subprocess_megrez" is set; other
        // processes skip this check.
        if (LocateConfigProvider.getInstance(context).isMainProcess() && !preferences.getBoolean("enable_subprocess_megrez", false)) {
            return false;
        }
        // "enable_megrez_1" is only logged; the result depends solely on "loaded_megrez".
        LogUtils.d("is megrez enable by config:" + preferences.getBoolean("enable_megrez_1", false));

        boolean ret = preferences.getBoolean("loaded_megrez", false);
        LogUtils.d("is megrez enable by loaded:" + ret);
        return ret;
    }

    public static synchronized boolean doInit(Context context) {
        if (initialized) {
            LogUtils.d("MegrezInit has inited,won't do again");
            return false;
        }

        if (!isConfigEnabled(context)) {
            LogUtils.d("MegrezInit config not enable the megrez module,won't init");
            return false;
        }

        // Once the hardware was reported unsupported, later calls stop here without loading the
        // native library again.
        if (!sensorSupported) {
            LogUtils.d("MegrezInit sensor not support,init failed");
            return false;
        }

        //校验
        MegrezLoader.verifyFiles(context);

        try {
            boolean b = MegrezLoader.loadNativeLibrary(context);
            LogUtils.d("MegrezInit loadNativeLibrary state:" + b);
            if (!b) {
                return false;
            }
        } catch (final Throwable e) {
            return false;
        }
        // The library is flagged ready only after a successful load and before SensorAPI.init uses
        // it.
        SensorAPI.setSoReady(true, null);
        try {

            SensorAPI.init(context, FakeMainThread.getInstance().getLooper());
        } catch (SensorAPI.UnsupportedHardwareException ex) {
            // The flag stays false for the rest of the process, and listeners receive
            // "SensorUnComplete".
            sensorSupported = false;
            SensorDispatcher.getInstance().onLog("SensorUnComplete");
            return false;
        } catch (SensorAPI.SoNotReadyException ex) {
            return false;
        } catch (final Throwable e) {
            return false;
        }

        setSoVersion(SensorAPI.Diagnostics.getVersion());
        registerLogListener();

        // Set only after every step succeeded, so a failure at any step lets a later doInit try
        // again, except after unsupported hardware.
        initialized = true;
        return true;

    }

    public synchronized static boolean isEnabled() {
        Context context = ContextHolder.getContext();
        if (context == null) {
            return false;
        }

        if (!LocatePrefs.getPrefs(context).getBoolean("loaded_megrez", false)) {
            return false;
        }

        // Both this class's flag and SensorAPI's own initialised state must be true.
        return initialized && SensorAPI.isInitialized();

    }

    public static String getSoVersion() {
        return soVersion;
    }

    private static void setSoVersion(int soVersion) {
        // -1 maps to an empty version string; any other value becomes its decimal text.
        if (soVersion == -1) {
            MegrezInit.soVersion = "";
        } else {
            MegrezInit.soVersion = String.valueOf(soVersion);
        }
        LogUtils.d("MegrezInit so ver:" + MegrezInit.soVersion);
    }

    private static void registerLogListener() {
        SensorAPI.Diagnostics.addLogListener(logListener);
    }

}
