/*
 * Entry point of the log subsystem: init builds the single instance, and the static write methods
 * hand text through store to a background executor that calls AlogFileStore.write. Uploads are
 * posted to the FakeMainThread handler, Bluetooth after 30 seconds and locate after 60, both at
 * init and whenever Wi-Fi reports a connected state. doUpload guards each type with an uploading
 * flag, checks network, the write switch and the daily file count, then runs an async task that
 * sends all files or only full ones depending on ALogStrategy's time gap, clearing the flag when
 * it finishes. Each static entry point catches Throwable, so a call made before init is logged and
 * dropped.
 */
package com.meituan.android.common.locate.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.meituan.android.common.locate.log.model.LogEntry;
import com.meituan.android.common.locate.log.model.LogUploadContent;
import com.meituan.android.common.locate.provider.LocateSettingsProvider;
import com.meituan.android.common.locate.remote.RemoteClient;
import com.meituan.android.common.locate.util.BackgroundExecutor;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LocateAsyncTask;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

import okhttp3.OkHttpClient;

/**
 * 管理日志保存和上报
 * 日志类型：0为定位日志，1为蓝牙日志
 */
public class AlogManager {

    /**
     * Set only by init and not volatile; until init runs getInstance returns null.
     */
    private static AlogManager instance;

    private Context context;

    private ALogStrategy strategy;

    private AlogRemoteUploader uploader;

    /**
     * Per-type guards so at most one upload of each type runs at a time; set in the synchronized
     * doUpload and cleared on each early exit or in onPostExecute.
     */
    private volatile boolean locateUploading = false;
    private volatile boolean bleUploading = false;

    /************************以下为初始化代码********************************/
    public AlogManager(final Context applicationContext, RemoteClient remoteClient, OkHttpClient httpClient) {
        context = applicationContext;
        LogUploadContent.init(applicationContext);
        this.strategy = new ALogStrategy(applicationContext);
        this.uploader = new AlogRemoteUploader(applicationContext, remoteClient, httpClient, strategy);
        registerNetworkReceiver(context);
    }

    public static void init(Context applicationContext, RemoteClient remoteClient, OkHttpClient httpClient) {
        instance = new AlogManager(applicationContext, remoteClient, httpClient);
        LogUtils.d("Alog  init ok");

        // Both uploads are delayed so they run after startup; Bluetooth goes first.
        scheduleUpload(30 * 1000, 1);
        LogUtils.d("30 seconds later upload ble data");

        scheduleUpload(60 * 1000, 0);
        LogUtils.d("60 seconds later upload locate data");
    }

    public static AlogManager getInstance() {
        return instance;
    }

    /************************外部写日志********************************/
    public static void writeBle(String tag, String info) {
        // Wrapped in a LogEntry.TimedContent JSON; an empty result is dropped before reaching the
        // instance.
        String contentWithTime = new LogEntry.TimedContent(info, true).toJson();
        if (TextUtils.isEmpty(contentWithTime)) {
            LogUtils.d("contentWithTime is empty return");
            return;
        }

        try {
            // Type 1 routes the record into the Bluetooth directory.
            AlogManager.getInstance().store(tag, contentWithTime, 1);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
        LogUtils.d("ble will be write : " + contentWithTime);
    }

    public static void writeLocate(String tag, String info) {
        String contentWithTime = new LogEntry.TimedContent(info, false).toJson();
        if (TextUtils.isEmpty(contentWithTime)) {
            LogUtils.d("contentWithTime is empty return");
            return;
        }

        try {
            AlogManager.getInstance().store(tag, contentWithTime, 0);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }

    /**
     * Stored as given, without the TimedContent wrapper, into the locate directory.
     */
    public static void writeRaw(String tag, String info) {
        try {
            AlogManager.getInstance().store(tag, info, 0);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }

    private void store(String tag, String content, final int type) {
        // Checked on the calling thread, so disabled logging skips formatting and the executor
        // post.
        if (!strategy.isWriteEnabled()) {
            LogUtils.d(tag + "not write because config:");
            return;
        }
        LogEntry entry = new LogEntry(tag, content, null);
        final String logString = entry.toLogString();
        LogUtils.d("Alog store str:" + logString);
        // File I/O and encryption run on the background executor, off the caller's thread.
        BackgroundExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                AlogFileStore.write(context, logString, type);
            }
        });
    }

    /************************上报流程********************************/
    public static void scheduleUpload(long delay, final int type) {
        // Each call posts its own delayed run; overlapping runs of one type are dropped by
        // doUpload's flag.
        final Handler h = FakeMainThread.getInstance().getHandler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                uploadByType(type);
            }
        }, delay);
    }

    public static void uploadByType(int uploadType) {
        try {
            AlogManager.getInstance().doUpload(uploadType);
        } catch (Throwable e) {
            LogUtils.log(e);
        }
    }

    /**
     * synchronized so testing and setting a flag is atomic when two runs of the same type arrive
     * together.
     */
    private synchronized void doUpload(final int type) {
        switch (type) {
            case 0:
                if (locateUploading) {
                    return;
                } else {
                    LogUtils.d("is uploading locate");
                    locateUploading = true;
                }
                break;
            case 1:
                if (bleUploading) {
                    return;
                } else {
                    LogUtils.d("is uploading ble");
                    bleUploading = true;
                }
                break;
            default:
                break;
        }

        // Each refusal clears the flag so the next scheduled run can try again.
        if (!canUploadNow()) {
            resetUploading(type);
            return;
        }
        if (!strategy.isWriteEnabled()) {
            resetUploading(type);
            return;
        }

        // 上传文件数量没有超过阈值 (安全检查)
        if (!strategy.isReportFileCountUnderLimit()) {
            resetUploading(type);
            return;
        }

        LocateAsyncTask<Void, Void, Void> task = new LocateAsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                LogUtils.d("Alog doInBackground");
                try {
                    //一定时间上传一次，则全部上传
                    if (strategy.shouldUploadByTime()) {
                        LogUtils.d("Alog will upload all : " + type);
                        uploader.uploadAll(type);
                    } else {//否则只上报超过大小阈值的文件
                        LogUtils.d("Alog will upload file reached limited : " + type);
                        uploader.uploadLimited(type);
                    }
                } catch (Throwable e) {
                    LogUtils.log(getClass(), e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                LogUtils.d("Alog onPostExecute");
                // Clearing here, after the background work, keeps a new run of this type out until
                // the batch has ended.
                switch (type) {
                    case 0:
                        locateUploading = false;
                        LogUtils.d("uploading end : " + type);
                        break;
                    case 1:
                        bleUploading = false;
                        LogUtils.d("uploading end : " + type);
                        break;
                    default:
                        break;
                }
            }

            @Override
            protected void onFailure(Throwable e) {
            }
        };
        task.execute();
    }

    private void resetUploading(int type) {
        switch (type) {
            case 0:
                locateUploading = false;
                break;
            case 1:
                bleUploading = false;
                break;
            default:
                break;
        }
    }

    private boolean canUploadNow() {
        // Foreign mode skips both the network-type check and the quota check.
        final boolean isForeign = LocateSettingsProvider.getInstance(context).isForeign();
        if (isForeign) {
            return true;
        } else {
            boolean isMobile = isHighSpeedUploadAllowed();
            LogUtils.d("Alog is mobile data:" + isMobile);
            return isMobile;
        }
    }

    /**
     * 高速网络 & 配额没满
     */
    private boolean isHighSpeedUploadAllowed() {
        // The quota check is applied only on mobile data without Wi-Fi, matching the uploader,
        // which charges bytes only then.
        return LocationUtils.isHighSpeedNetworkConnected(context)
                && (!LocationUtils.isMobileDataConnAndNoWifi(context) || strategy.hasMobileDataQuota());
    }

    private void registerNetworkReceiver(Context applicationContext) {
        try {
            IntentFilter filter = new IntentFilter();
            // CONNECTIVITY_CHANGE is registered, but the receiver acts only on the Wi-Fi state
            // action.
            filter.addAction("android.net.wifi.STATE_CHANGE");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            applicationContext.registerReceiver(new NetworkChangeReceiver(), filter);
            LogUtils.d("registerReceiver Alog initWifiStateListener WifiConnStateReceiver");
        } catch (Throwable e) {
        }
    }

    class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Handling moves to FakeMainThread, the thread that also runs the scheduled uploads.
            FakeMainThread.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {
                        NetworkInfo network = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        // Only a CONNECTED state reschedules, with the same 30- and 60-second
                        // delays as init.
                        if (network.getState().equals(NetworkInfo.State.CONNECTED)) {
                            scheduleUpload(30 * 1000, 1);
                            scheduleUpload(60 * 1000, 0);
                        }
                    }
                }
            });
        }
    }
}
