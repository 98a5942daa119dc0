/*
 * Runs CodeDetectorV3 on a background HandlerThread and reports results on the main thread. One
 * soft-referenced instance is shared; its constructor copies two model files from assets into
 * files/mbarV3, initializes the detector from them, then starts the worker thread. submit() queues
 * a DecodeRequest to that thread. There handleMessage decodes it, records timing, calls onSuccess
 * and posts a success or failure message to the main handler, where the same method delivers
 * onResult, onRetry or onFailure.
 */
package com.zallerex.mobikeapp.scanner.decode.impl.mbarv3;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.meituan.MBar.CodeDetectorV3;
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

public class MbarV3Worker implements Handler.Callback {

    /**
     * Both handlers share handleMessage, so WHAT_DECODE is handled on the worker thread and the
     * other two codes on the main thread.
     */
    private static final int WHAT_DECODE_SUCCESS = 0;
    private static final int WHAT_DECODE_FAILURE = 1;
    private static final int WHAT_DECODE = 2;

    /**
     * Held softly so the collector may clear the worker once no decoder holds it; getInstance then
     * builds a new one, which repeats detector setup and resets the retry flag and the statistics.
     */
    private static SoftReference<MbarV3Worker> instance = new SoftReference<>(null);
    private final Handler mainHandler;
    private final Handler workerHandler;
    private ByteBuffer buffer;
    private long averageDecodeTime;
    private long decodeCount;
    private CodeDetectorV3 detector;
    /**
     * Grants one retry per instance: cleared by the first failure that triggers onRetry and never
     * set again.
     */
    private boolean enabled = true;

    /**
     * Synchronized so concurrent callers can't build two workers; construction, including file
     * copying and detector setup, runs on the calling thread.
     */
    public static synchronized MbarV3Worker getInstance() {
        if (instance.get() == null) {
            instance = new SoftReference<>(new MbarV3Worker());
        }
        return instance.get();
    }

    private MbarV3Worker() {
        averageDecodeTime = 0L;
        decodeCount = 0L;
        detector = new CodeDetectorV3();
        mainHandler = new Handler(Looper.getMainLooper(), this);

        // Copying runs before initDetector so the files exist at the paths it reads; files already
        // present are not rewritten.
        AssetCopier.copyAssets(AppContext.getContext(), "qrdetector_opt.bin.v5.2", AppContext.getContext().getFilesDir().getAbsolutePath() + "/mbarV3");
        AssetCopier.copyAssets(AppContext.getContext(), "qrdetector_opt.param.bin.v5.2", AppContext.getContext().getFilesDir().getAbsolutePath() + "/mbarV3");
        detector.initDetector(AppContext.getContext().getFilesDir().getAbsolutePath() + "/mbarV3/qrdetector_opt.param.bin.v5.2",
                AppContext.getContext().getFilesDir().getAbsolutePath() + "/mbarV3/qrdetector_opt.bin.v5.2");


        HandlerThread workerThread = new HandlerThread("mbarV3", 2);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper(), this);
        LogUtils.logInfo("mbarV3 已启动");
    }

    /**
     * Once the collector reclaims the worker, its looper is quit so the thread ends, and the
     * timing statistics are logged.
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
     * Returns at once; the worker thread decodes queued requests one at a time in arrival order.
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

                // The detector gets the frame's width, height and bytes; a null or empty return
                // counts as a failed decode.
                result = detector.decode(request.width, request.height, request.data);
                if (!TextUtils.isEmpty(result) && !result.equals("")) {
                    //decode success
                    recordDecodeTime(System.nanoTime() - decodeStartTime);
                    request.result = result;
                    long costTimeMs = System.currentTimeMillis() - startTime;
                    Timber.i("onDecodeSuccess: 扫码用时 " + costTimeMs + " ms");

                    // onSuccess runs here on the worker thread, before the main thread receives
                    // onResult; costTimeMs is wall-clock milliseconds from just after the type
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
                    // For the Handler, false only means unhandled; this frame's retry replaces
                    // onFailure, and every later failure goes to onFailure.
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
        // At Long.MAX_VALUE the next increment would overflow, so the statistics restart from
        // zero.
        if (decodeCount == Long.MAX_VALUE) {
            // reset count to 0
            decodeCount = 0L;
            averageDecodeTime = 0L;
        }

        // Running mean, with each term truncated by integer division: an average of 100 over 1
        // sample plus a new 300 gives 100*1/2 + 300/2 = 50 + 150 = 200, then the count becomes 2.
        averageDecodeTime = (averageDecodeTime * decodeCount) / (decodeCount + 1) + (decodeTime / (decodeCount + 1));
        decodeCount++;
    }
}
