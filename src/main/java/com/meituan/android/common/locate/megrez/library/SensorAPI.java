/*
 * Public entry point: init builds the LocateEngine, checks hardware and native-library readiness,
 * resets the engine, then initialises the GPS engine and floor recognizer and creates the single
 * SensorAPI instance. setSoReady(true, ...) must come first, since it both records readiness for
 * init and enables NativeStub. After a successful init, getInstance returns the object whose
 * startRequest and stopRequest validate requests and keep them in a RequestRegistry; Diagnostics
 * only forwards to other classes.
 */
package com.meituan.android.common.locate.megrez.library;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.meituan.android.common.locate.megrez.library.flooddetect.FloorRecognizer;
import com.meituan.android.common.locate.megrez.library.gps.GpsEngine;
import com.meituan.android.common.locate.megrez.library.model.SensorInfo;
import com.meituan.android.common.locate.megrez.library.request.RequestListener2;
import com.meituan.android.common.locate.megrez.library.request.RequestRegistry;
import com.meituan.android.common.locate.megrez.library.sensor.SensorExceptions;
import com.meituan.android.common.locate.megrez.library.sensor.SensorRegistry;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

/**
 * 传感器能力集合。
 *
 * <p>传感器数据请求方式： 业务方调用 {@link #startRequest(RequestConfig, RequestListener2)} 与 {@link #stopRequest(RequestListener2)}
 * 获取传感器数据，Diagnostics 中的方法提供算法版本、日志监听与传感器相关的信息。
 *
 * <p><bold>注意： 接入方每调用 {@link #startRequest(RequestConfig, RequestListener2)} 一次，须调用 {@link
 * #stopRequest(RequestListener2)} 一次，传入的 listener 须是同一个。</bold>
 */
public class SensorAPI {

    private static SensorAPI instance;
    /**
     * Set only at the end of a successful init, so a failed init can be retried.
     */
    private static boolean initialized;

    private static boolean soReady;
    /**
     * Optional failure text from setSoReady, used as the SoNotReadyException message when
     * non-empty.
     */
    private static String soMessage;

    public static class UnsupportedHardwareException extends Exception {
    }

    public static class SoNotReadyException extends Exception {
        public SoNotReadyException(String message) {
            super(message);
        }
    }

    private SensorAPI() {
    }

    private RequestRegistry requests = new RequestRegistry();

    /**
     * 初始化。
     *
     * <p>注意： 请务必确保 so 库加载完毕。方法内会抛出异常。
     *
     * @param looper -- 用来运行数据处理的线程。
     */
    public static synchronized boolean init(Context context, Looper looper)
            throws UnsupportedHardwareException, SoNotReadyException {
        if (initialized) {
            return true;
        }
        // LocateEngine.init builds its instance only once, so a retried init reuses the engine
        // from the first attempt.
        LocateEngine.init(context, looper);
        LocateEngine engine = LocateEngine.getInstance();

        // Hardware is checked before readiness, so unsupported hardware throws
        // UnsupportedHardwareException even if setSoReady was never called.
        if (!engine.isHardwareSupported()) {
            throw new UnsupportedHardwareException();
        }

        if (!soReady) {
            if (!TextUtils.isEmpty(soMessage)) {
                throw new SoNotReadyException(soMessage);
            }
            throw new SoNotReadyException(
                    "you should call method setSoHasLoadReady if you has load so dynamically");
        }

        boolean engineIsOK;
        try {
            // Any Throwable from the native reset is turned into SoNotReadyException.
            engineIsOK = engine.resetEngine();
        } catch (Throwable e) {
            throw new SoNotReadyException("ensureInit so not complete");
        }

        // Returns false without throwing, leaving initialized false and instance null.
        if (!engineIsOK) {
            return false;
        }

        GpsEngine.init(context, looper);
        FloorRecognizer.init();
        instance = new SensorAPI();
        initialized = true;
        return true;
    }

    public static boolean isInitialized() {
        return initialized && instance != null;
    }

    /**
     * 告知 so 已经加载完毕。
     * @param ready -- 加载是否完毕，请传：true
     * @param message -- 可传 so 加载失败的信息
     */
    public static void setSoReady(boolean ready, String message) {
        // Calling this with false after init disables NativeStub again, so engine calls then
        // return false.
        soReady = ready;
        LocateEngine.setNativeEnabled(ready);
        soMessage = message;
    }

    public static SensorAPI getInstance() {
        return instance;
    }

    /**
     * 开始传感器请求。
     *
     * @param config 请求参数
     * @return 请求是否发起成功的标志， true: 请求成功， false: 请求失败
     */
    public boolean startRequest(RequestConfig config, RequestListener2 listener) {
        if (config == null) {
            MegrezLog.log("exception:config null");
            return false;
        }
        if (listener == null) {
            MegrezLog.log("exception:listener null");
            return false;
        }
        if (!config.isValid()) {
            return false;
        }
        requests.register(config, listener);
        return true;
    }

    /**
     * 结束当前请求。
     *
     * @return 是否移除了请求
     */
    public boolean stopRequest(RequestListener2 listener) {
        if (listener == null) {
            return false;
        }

        // True only when the registry reports at least one entry removed for this listener.
        return requests.remove(listener) > 0;
    }

    @Override
    public String toString() {
        return requests.toString();
    }


    /**
     * Diagnostic 相关方法
     */
    public static class Diagnostics {
        /**
         * 获取当前算法版本
         */
        public static int getVersion() {
            return NativeStub.getVersion();
        }

        /**
         * 添加算法内log监听器
         */
        public static void addLogListener(LogInfoProvider.Listener listener) {
            LogInfoProvider.addListener(listener);
        }

        /**
         * 手机内置传感器列表信息
         */
        public static SparseArray<SensorInfo> getSensorInfos() {
            return SensorRegistry.getSensorInfos();
        }

        /**
         * 传感器是否有效
         */
        public static boolean checkSensor(Object sensorOrIndex) {
            return SensorExceptions.checkSensor(sensorOrIndex);
        }

        /**
         * 重置对应的传感器
         */
        public static void releaseSensor(Object sensorOrIndex) {
            SensorExceptions.releaseSensor(sensorOrIndex);
        }
    }
}
