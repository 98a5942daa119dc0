/*
 * Decodes barcodes from camera frames on one worker thread using a native engine and reports each
 * result on the main thread. decode posts a DECODE message to the worker handler; on the worker,
 * handleMessage crops and rotates the request's area into a shared pixel buffer, scans it, then
 * posts SUCCESS or FAILURE back to the main handler with the same request. Both handlers use this
 * object as their callback, so handleMessage runs on two threads and msg.what selects the branch.
 * The single instance is held through a SoftReference, so the garbage collector may drop it and
 * getInstance then builds a new daemon with a new thread and engine; finalize quits the worker
 * looper and releases the engine.
 */
package com.zallerex.mobikeapp.scanner.decode.impl.qbar;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.zallerex.common.util.LogUtils;
import com.zallerex.mobikeapp.exp.ExpFeatures;
import com.zallerex.mobikeapp.scanner.decode.impl.DecodeRequest;
import com.tencent.qbar.QbarNative;

import java.lang.ref.SoftReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import timber.log.Timber;

public class QbarDecodeDaemon implements Handler.Callback {
    /**
     * Held softly, so after collection the next getInstance call creates a fresh daemon, thread
     * and engine.
     */
    private static SoftReference<QbarDecodeDaemon> instanceRef = new SoftReference<>(null);
    /**
     * Synchronized so that two callers racing on an empty reference do not each construct a
     * daemon.
     */
    public static synchronized QbarDecodeDaemon getInstance() {
        if (instanceRef.get() == null) {
            instanceRef = new SoftReference<>(new QbarDecodeDaemon());
        }
        return instanceRef.get();
    }
    /**
     * SUCCESS and FAILURE are posted to the main handler; DECODE is posted to the worker handler.
     */
    private final static int SUCCESS = 0;
    private final static int FAILURE = 1;
    private final static int DECODE = 2;
    private final Handler mainHandler = new Handler(Looper.getMainLooper(), this);
    private final Handler workerHandler;
    /**
     * Running mean and sample count, updated only by recordDecodeTime on the worker thread.
     */
    private long avgDecodeTimeNs = 0;
    private long decodeCount = 0;
    private QbarNative nativeEngine;
    /**
     * Allocated on the first DECODE from that request's frame size, then cleared and reused by
     * later requests; only the worker thread touches it.
     */
    private ByteBuffer pixelBuffer;
    private QbarDecodeDaemon() {
        this.nativeEngine = new QbarNative();
        this.nativeEngine.init(2, 0, 0, "ANY", "UTF-8");
        int readerTypes[] = {2};
        this.nativeEngine.setReaders(readerTypes, readerTypes.length);
        // The second argument is the thread priority handed to the HandlerThread.
        HandlerThread thread = new HandlerThread("qbar", 2);
        thread.start();
        // Bound to the worker looper, so DECODE messages are handled one at a time in the order
        // they were posted.
        workerHandler = new Handler(thread.getLooper(), this);
        LogUtils.logInfo("QbarDaemon 已启动");
    }
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Quitting the looper ends the worker thread, and DECODE messages still queued are
        // dropped.
        workerHandler.getLooper().quit();
        try {
            // A failure while releasing the engine is ignored so that the statistics line below is
            // still logged.
            nativeEngine.release();
        } catch (Exception ignored) {
        }
        LogUtils.logInfo("QbarDaemon 已销毁, statistics: decode avg time per sample = " + avgDecodeTimeNs + "ns, total " + decodeCount + " times");
    }
    public void decode(DecodeRequest request) {
        // Returns at once; the request object carries the result and callback through the later
        // messages.
        Message.obtain(workerHandler, DECODE, request).sendToTarget();
    }
    @Override
    public boolean handleMessage(Message msg) {
        if (msg == null) {
            return false;
        }
        switch (msg.what) {
            // Runs on the main thread; request.result was set on the worker before this message
            // was posted.
            case SUCCESS:
                if (msg.obj instanceof DecodeRequest) {
                    DecodeRequest request = (DecodeRequest) msg.obj;
                    if (request.callback != null) {
                        request.callback.onResult(request.result);
                    }
                    return true;
                }
                break;
            case FAILURE:
                // Runs on the main thread and reads the engine state left by the most recent scan.
                Timber.e("decode------->fail hasQr:%s = qrArea:%s", nativeEngine.CheckHasQrcode(), nativeEngine.GetQrcodeAreaRatio());
                // When the engine reports a code with a positive area ratio, the callback gets
                // onStart instead of onFailure and the message is reported as unhandled.
                if (nativeEngine.CheckHasQrcode() == 1 && nativeEngine.GetQrcodeAreaRatio() > 0) {
                    ((DecodeRequest) msg.obj).callback.onStart();
                    return false;
                }
                if (msg.obj instanceof DecodeRequest) {
                    DecodeRequest request = (DecodeRequest) msg.obj;
                    if (request.callback != null) {
                        request.callback.onFailure();
                    }
                    return true;
                }
                break;
            case DECODE:
                if (nativeEngine == null) {
                    return false;
                }

                long startTime = System.nanoTime();
                if (!(msg.obj instanceof DecodeRequest)) {
                    return false;
                }
                long start = System.currentTimeMillis();
                DecodeRequest request = (DecodeRequest) msg.obj;
                // Chooses the flag from the shorter side of the crop area, e.g. 1200x900 gives
                // 900, so flag 0; 1920x1080 gives 1080, so flag 1.
                int minSize = Math.min(request.rect.width(), request.rect.height());
                int flag = minSize >= 1080 ? 1 : 0;
                if (pixelBuffer == null) {
                    // Sized as width*height*3/2, e.g. a 1920x1080 frame gives 3,110,400 bytes.
                    pixelBuffer = ByteBuffer.allocateDirect(request.width * request.height * 3 / 2).order(ByteOrder.nativeOrder());
                } else {
                    pixelBuffer.clear();
                }
                int retSize[] = new int[2];
                // Cuts the request area out of the frame into pixelBuffer, turning it 0 degrees
                // for QR requests and 90 otherwise; retSize receives the output width and height
                // that scanImage then uses.
                int result = QbarNative.gray_rotate_crop_sub(pixelBuffer.array(),
                        retSize, request.data, request.width, request.height,
                        request.rect.left,
                        request.rect.top,
                        request.rect.width(),
                        request.rect.height(),
                        request.isQRCode ? 0 : 90, flag);
                if (result == 1) {
                    result = nativeEngine.scanImage(pixelBuffer.array(), retSize[0], retSize[1], 0);
                    if (result == 1) {
                        StringBuilder qrType = new StringBuilder();
                        StringBuilder qrInfo = new StringBuilder();
                        // Fills the type and text builders; only the text becomes the result, and
                        // it counts only when the returned value is positive.
                        int qrCode = nativeEngine.GetOneResult(qrType,qrInfo);
                        if (qrCode > 0) {
                            String valueText = qrInfo.toString();
                            // Timed from before the crop, so the sample covers crop, scan and
                            // result extraction.
                            recordDecodeTime(System.nanoTime() - startTime);
                            request.result = valueText;

                            long time = System.currentTimeMillis() - start;
                            Timber.i("onDecodeSuccess: 扫码用时 " + time + " ms");
                            if (request.callback != null) {
                                ((DecodeRequest)msg.obj).callback.onSuccess(ExpFeatures.Companion.isSplashRequestDSP(), time, request.result);
                            }
                            Message.obtain(mainHandler, SUCCESS, request).sendToTarget();
                            pixelBuffer.clear();
                            return true;
                        }
                    }
                }
                // Reached by every failure path: crop not 1, scan not 1, or no positive result.
                recordDecodeTime(System.nanoTime() - startTime);
                Message.obtain(mainHandler, FAILURE, request).sendToTarget();
                pixelBuffer.clear();
                System.gc();
                return true;
        }
        return false;
    }
    private void recordDecodeTime(long nanoTimeCost) {
        // 防止 decodeCount 溢出
        if (decodeCount == Long.MAX_VALUE) {
            decodeCount = 0;
            avgDecodeTimeNs = 0;
        }
        // Incremental mean avg*n/(n+1) + x/(n+1) with integer division in each term, e.g. avg 100,
        // n 1, x 200 gives 50 + 100 = 150; the counter and mean restart from zero when the count
        // reaches Long.MAX_VALUE.
        avgDecodeTimeNs = avgDecodeTimeNs * decodeCount / (decodeCount + 1) + nanoTimeCost / (decodeCount + 1);
        decodeCount += 1;
    }
}
