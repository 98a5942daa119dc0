/*
 * Drives CodeDetectorV4 on a dedicated HandlerThread and delivers outcomes on the main thread. A
 * single soft-referenced instance is shared; building it copies one model file from assets into
 * files/mbarV4, initializes the detector with that path and then starts the worker thread.
 * Requests from submit() are decoded on the worker thread, which times them, calls onSuccess and
 * posts success or failure to the main handler. On the main thread, handleMessage then invokes
 * onResult, onRetry or onFailure.
 */
package com.zallerex.mobikeapp.scanner.decode.impl.mbarv4;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meituan.MBar.CodeDetectorV4;
import com.zallerex.android.app.AppContext;
import com.zallerex.common.util.LogUtils;
import com.zallerex.mobikeapp.exp.ExpFeatures;
import com.zallerex.mobikeapp.scanner.CameraPreview;
import com.zallerex.mobikeapp.scanner.decode.AssetCopier;
import com.zallerex.mobikeapp.scanner.decode.impl.DecodeRequest;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import timber.log.Timber;

public class MbarV4Worker implements Handler.Callback {

    /**
     * handleMessage serves both handlers: WHAT_DECODE runs on the worker thread, the success and
     * failure codes on the main thread.
     */
    private static final int WHAT_DECODE_SUCCESS = 0;
    private static final int WHAT_DECODE_FAILURE = 1;
    private static final int WHAT_DECODE = 2;

    /**
     * A soft reference lets the collector drop the worker when no decoder holds it; the next
     * getInstance recreates it, rerunning setup and resetting the retry flag and statistics.
     */
    private static SoftReference<MbarV4Worker> instance = new SoftReference<>(null);
    private final Handler mainHandler;
    private final Handler workerHandler;
    private ByteBuffer buffer;
    private long averageDecodeTime;
    private long decodeCount;
    private CodeDetectorV4 detector;
    /**
     * Allows one retry for the life of this instance; the first qualifying failure clears it for
     * good.
     */
    private boolean enabled = true;

    /**
     * Synchronized so only one worker is built at a time; setup, including disk copying, runs on
     * whichever thread calls this.
     */
    public static synchronized MbarV4Worker getInstance() {
        if (instance.get() == null) {
            instance = new SoftReference<>(new MbarV4Worker());
        }
        return instance.get();
    }

    
    private MbarV4Worker() {
        averageDecodeTime = 0L;
        decodeCount = 0L;
        detector = new CodeDetectorV4();
        mainHandler = new Handler(Looper.getMainLooper(), this);

        // Must run before initDetector so the model file exists at the path passed to it; an
        // existing copy is left as is.
        AssetCopier.copyAssets(AppContext.getContext(), "qrdetectorfp16.mnn", AppContext.getContext().getFilesDir().getAbsolutePath() + "/mbarV4");

        detector.initDetector(AppContext.getContext().getFilesDir().getAbsolutePath() + "/mbarV4/qrdetectorfp16.mnn");

        HandlerThread workerThread = new HandlerThread("mbarV4", 2);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), this);
        LogUtils.logInfo("mbarV4 已启动");
    }

    /**
     * When the worker is collected, quitting its looper ends the thread; the decode statistics are
     * logged at the same time.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        workerHandler.getLooper().quit();
        LogUtils.logInfo("Mbar 已销毁" +
                ", statistics: decode avg time per sample = " + averageDecodeTime + "ns" +
                ", total " + decodeCount + " times");
    }

    /**
     * Non-blocking; requests queue on the worker thread and are decoded one after another in
     * submission order.
     */
    public void submit(DecodeRequest request) {
        Message.obtain(workerHandler, WHAT_DECODE, request).sendToTarget();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }

        switch (msg.what) {
            case WHAT_DECODE:
                if (detector == null) return false;
                long decodeStartTime = System.nanoTime();
                if (!(msg.obj instanceof DecodeRequest)) {
                    return false;
                }
                long startTime = System.currentTimeMillis();
                String result = "";
                DecodeRequest request = (DecodeRequest) msg.obj;
                int actualWidth = request.rect.width();
                int actualHeight = request.rect.height();
                int sideLen = Math.min(actualWidth, actualHeight);

                if (buffer == null) {
                    buffer = ByteBuffer.allocateDirect(request.width * request.height * 3 / 2).order(ByteOrder.nativeOrder());
                } else {
                    buffer.clear();
                }

                // Width, height and frame bytes go to the detector; null or an empty string means
                // no code was decoded.
                result = detector.decode(request.width, request.height, request.data);
                if (!TextUtils.isEmpty(result) && !result.equals("")) {
                    //decode success
                    recordDecodeTime(System.nanoTime() - decodeStartTime);
                    request.result = result;
                    long costTimeMs = System.currentTimeMillis() - startTime;
                    Timber.i("onDecodeSuccess: 扫码用时 " + costTimeMs + " ms");

                    // Called on the worker thread, ahead of onResult on the main thread;
                    // costTimeMs is measured in wall-clock milliseconds since just after the type
                    // check.
                    if (request.callback != null) {
                        request.callback.onSuccess(ExpFeatures.Companion.isSplashRequestDSP(), costTimeMs, request.result);
                    }
                    Message.obtain(mainHandler, WHAT_DECODE_SUCCESS, request)
                            .sendToTarget();
                    buffer.clear();
                    return true;
                } else {
                    //解码失败
                    recordDecodeTime(System.nanoTime() - decodeStartTime);
                    Message.obtain(mainHandler, WHAT_DECODE_FAILURE, request)
                            .sendToTarget();
                    buffer.clear();
                    //强制回收JVM内存
                    System.gc();
                    return true;
                }
            case WHAT_DECODE_SUCCESS:
                if (msg.obj instanceof DecodeRequest) {
                    DecodeRequest successRequest = (DecodeRequest) msg.obj;
                    if (successRequest.callback != null) {
                        successRequest.callback.onResult(successRequest.result);
                    }
                    return true;
                }
                break;
            case WHAT_DECODE_FAILURE:
                DecodeRequest obj = (DecodeRequest) msg.obj;
                // the first failure while the camera is enabled asks for one retry
                if (enabled && CameraPreview.enabled) {
                    obj.callback.onRetry();
                    enabled = false;
                    // False tells the Handler the message was unhandled; this frame gets onRetry
                    // instead of onFailure, and all following failures report onFailure.
                    return false;
                }

                if (msg.obj instanceof DecodeRequest) {
                    DecodeRequest failedRequest = (DecodeRequest) msg.obj;
                    if (failedRequest.callback != null) {
                        failedRequest.callback.onFailure();
                    }
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Updates the running average decode time and the decode count.
     *
     * @param decodeTime time consuming this time (nanosecond)
     */
    private void recordDecodeTime(long decodeTime) {
        // Prevents the count from overflowing on the next increment by restarting both statistics
        // at zero.
        if (decodeCount == Long.MAX_VALUE) {
            // reset count to 0
            decodeCount = 0L;
            averageDecodeTime = 0L;
        }

        // Each term is truncated separately: an average of 10 after 3 samples plus a new 50 gives
        // 10*3/4 + 50/4 = 7 + 12 = 19, then the count becomes 4.
        averageDecodeTime = (averageDecodeTime * decodeCount) / (decodeCount + 1) + (decodeTime / (decodeCount + 1));
        decodeCount++;
    }


}
