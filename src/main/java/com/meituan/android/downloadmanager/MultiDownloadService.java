/*
 * Bound download service. Remote callers hand it requests through a binder interface, and it
 * tracks each request by URL, wraps it in a DownloadTask and places that task on the shared
 * DownloadQueue. The notify methods send progress and results back to callers through per-uuid
 * RemoteCallbackLists, and a status notification is shown for each request that enables
 * notifications. A connectivity receiver, registered on bind and unregistered on unbind,
 * re-dispatches or stops requests as the network changes. Binder calls arrive on binder threads,
 * which is why the shared maps are concurrent.
 */
package com.meituan.android.downloadmanager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.annotation.RestrictTo;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.meituan.android.downloadmanager.model.DownloadException;
import com.meituan.android.downloadmanager.model.Request;
import com.meituan.android.downloadmanager.util.DownloadNameUtils;
import com.sankuai.common.utils.NetworkUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiDownloadService extends Service {

    /**
     * Uuid of the most recent download call. It is set even when that call's URL turns out to be
     * empty.
     */
    private String currentUuid;

    // 通知相关
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    // 网络变化检测
    private NetBroadcastReceiver netReceiver;

    /**
     * Requests and their tasks, both filled by download with the URL as key, so each URL has at
     * most one of each.
     */
    private Map<String, Request> requests = new ConcurrentHashMap<>();
    private Map<String, DownloadTask> downloadTasks = new ConcurrentHashMap<>();

    /**
     * One callback list per uuid, created on the first registration for that uuid.
     */
    private Map<String, RemoteCallbackList<ICallbackService>> callbackLists = new ConcurrentHashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        // A fresh receiver is created and registered each time onBind runs, and onUnbind
        // unregisters whichever one is current.
        netReceiver = new NetBroadcastReceiver();
        registerNetReceiver();
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        unregisterNetReceiver();
        return super.onUnbind(intent);
    }

    /**
     * Removing the task from the map first means a later download for it creates a new task. The
     * task is then taken off the queue and cancelled, with cancel errors only printed. The request
     * entry stays, so its state remains readable.
     */
    void stopTask(String uuid){
        DownloadTask downloadTask = downloadTasks.remove(uuid);
        if (downloadTask != null) {
            DownloadQueue.getInstance().remove(downloadTask);
            try {
                downloadTask.cancel();
            } catch (Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike stopTask, this also drops the stored request, so a later getDownloadState for it
     * returns 0.
     */
    void removeTask(String uuid) {
        stopTask(uuid);
        requests.remove(uuid);
    }

    @RestrictTo
    public String getCurrentUuid() {
        return currentUuid;
    }

    /**
     * Each notify method wraps one ICallbackService call in a CallbackAction and hands it to
     * dispatchCallback for the given uuid.
     */
    void notifyLoadStart(String uuid, final long totalSize) {
        dispatchCallback(uuid, new CallbackAction() {
            @Override
            public void invoke(ICallbackService callback) throws RemoteException {
                callback.onLoadStart(totalSize);
            }
        });
    }

    void notifyLoadProgress(String uuid, final long downloadedSize, final long totalSize) {
        dispatchCallback(uuid, new CallbackAction() {
            @Override
            public void invoke(ICallbackService callback) throws RemoteException {
                callback.onLoadProgress(downloadedSize, totalSize);
            }
        });
    }

    void notifyLoadComplete(String uuid, final String filePath) {
        dispatchCallback(uuid, new CallbackAction() {
            @Override
            public void invoke(ICallbackService callback) throws RemoteException {
                callback.onLoadComplete(filePath);
            }
        });
    }

    /**
     * The exception is wrapped in a DownloadException before it is passed to the remote callback.
     */
    void notifyLoadTimeOut(String uuid, final Exception e) {
        dispatchCallback(uuid, new CallbackAction() {
            @Override
            public void invoke(ICallbackService callback) throws RemoteException {
                callback.onLoadTimeOut(new DownloadException(e));
            }
        });
    }

    void notifyLoadFailure(String uuid, final Exception e) {
        dispatchCallback(uuid, new CallbackAction() {
            @Override
            public void invoke(ICallbackService callback) throws RemoteException {
                callback.onLoadFailure(new DownloadException(e));
            }
        });
    }

    private interface CallbackAction{
        void invoke(ICallbackService callback) throws RemoteException;
    }

    /**
     * Synchronized because a RemoteCallbackList allows only one broadcast at a time, and
     * overlapping beginBroadcast calls would throw. An unknown uuid is a no-op, and a failing
     * callback is printed and skipped so the rest still run. finishBroadcast runs in finally to
     * close the broadcast even after an error.
     */
    synchronized void dispatchCallback(String uuid, CallbackAction action){
        RemoteCallbackList<ICallbackService> callbackList = callbackLists.get(uuid);
        if (callbackList == null) return;
        try {
            int count = callbackList.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    action.invoke(callbackList.getBroadcastItem(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } finally {
            try {
                callbackList.finishBroadcast();
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless the request enables notifications. The manager, and on Android O and
     * later the low-importance, non-vibrating download channel, are created once on first use. The
     * builder is also created once and reused across calls and requests.
     */
    public void showNotification(Request request, String message) {
        if(!request.isNotificationEnabled()) return;
        if(notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            final String channelId = "download";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "downloadmanager", NotificationManager.IMPORTANCE_LOW);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);
            }
        }
        if(notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(this, "download");
        }
        String title = request.getTitle();
        int icon = request.getIcon();
        String defaultName = DownloadNameUtils.getDefaultName(this);
        // An empty title falls back to the app's default download name, and an icon of 0 falls
        // back to the system info icon.
        notificationBuilder.setContentTitle(TextUtils.isEmpty(title) ? defaultName : title)
                .setAutoCancel(true)
                .setSmallIcon(icon == 0 ? android.R.drawable.ic_dialog_info : icon);
        // The text follows the request state. State 3 shows the caller's message, and a state
        // outside 1 to 6 leaves the builder's previous text in place.
        switch (request.getState()) {
            case 1: {
                notificationBuilder.setContentText(TextUtils.isEmpty(request.getDescription()) ?
                        getString(R.string.download_waiting) : request.getDescription());
                break;
            }
            case 2: {
                notificationBuilder.setContentText(getString(R.string.download_waiting_wifi));
                break;
            }
            case 3:
                notificationBuilder.setContentText(message);
                break;
            case 4:
                notificationBuilder.setContentText(getString(R.string.download_pause));
                break;
            case 5:
                notificationBuilder.setContentText(getString(R.string.download_success));
                break;
            case 6:
                notificationBuilder.setContentText(getString(R.string.download_failed));
        }
        if(request.getPendingIntent() != null) {
            notificationBuilder.setContentIntent(request.getPendingIntent());
        }
        // Keying the notification by the URL's hash means later calls for the same URL update one
        // notification instead of adding another.
        int notificationId = request.getUrl().hashCode();
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    IMultiDownloadService.Stub binder = new IMultiDownloadService.Stub() {

        @Override
        public int getPid() {
            return android.os.Process.myPid();
        }

        @Override
        public int getDownloadState(String uuid) {
            Request request = requests.get(uuid);
            // 0 marks a uuid with no stored request, which keeps it distinct from states 1 to 6
            // used elsewhere.
            if(request == null) return 0;
            return request.getState();
        }

        @Override
        public void cancel(String uuid) {
            // Cancelling only stops the task; the request and its state stay in the map.
            if(!TextUtils.isEmpty(uuid)) {
                MultiDownloadService.this.stopTask(uuid);
            }
        }

        @Override
        public void setCallFactoryType(int type) {

        }

        @Override
        public void download(Request request) {

            currentUuid = request.getUuid();

            String url = request.getUrl();
            if(TextUtils.isEmpty(url)) {
                return;
            }

            //正在下载 不重复下
            Request r = requests.get(url);
            // Only a request for this URL that is already in state 3 blocks the call. A stored
            // request in any other state is replaced by the new one, which is then re-queued.
            if (r != null && r.getState() == 3) {
                return;
            }

            // 展示通知
            request.setState(1);
            showNotification(request, null);

            // 存入map
            requests.put(url, request);

            // 除下载中(3)外的状态都加入下载队列
            switch (request.getState()) {
                case 1:
                case 2:
                case 6:
                case 4:
                case 5: {
                    // The state was set to 1 just above, so this branch always runs. An existing
                    // task for the URL is reused, otherwise one is created, and it joins the queue
                    // only if it is not already there.
                    DownloadTask downloadTask = downloadTasks.get(url);
                    if(downloadTask == null) {
                        downloadTask = new DownloadTask(request, MultiDownloadService.this);
                        downloadTasks.put(url, downloadTask);
                    }
                    if(!DownloadQueue.getInstance().contains(downloadTask)) {
                        DownloadQueue.getInstance().add(downloadTask);
                    }
                }
            }

        }

        @Override
        public void registerCallback(String uuid, ICallbackService callback) {
            if (TextUtils.isEmpty(uuid) || callback == null) {
                return;
            }
            RemoteCallbackList<ICallbackService> callbackList = callbackLists.get(uuid);
            if (callbackList == null) {
                callbackList = new RemoteCallbackList<ICallbackService>();
                callbackLists.put(uuid, callbackList);
            }

            // RemoteCallbackList drops a callback automatically when its hosting process dies, so
            // dead callers disappear without unregisterCallback.
            callbackList.register(callback);
        }

        @Override
        public void unregisterCallback(String uuid, ICallbackService callback) {
            // An unknown uuid or a callback that was never registered is simply ignored.
            if (callback == null) return;

            RemoteCallbackList<ICallbackService> callbackList = callbackLists.get(uuid);
            if (callbackList != null) {
                callbackList.unregister(callback);
            }
        }
    };

    private void registerNetReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netReceiver, filter);
    }

    private void unregisterNetReceiver() {
        unregisterReceiver(netReceiver);
    }

    public class NetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each connectivity broadcast rescans every stored request. Network type 0
            // re-dispatches requests in states 2 and 6, and any other type demotes the matching
            // running requests.
            if(NetworkUtils.getNetworkType(getApplicationContext()) == 0) {
                // 重新分发等待wifi(2)和失败(6)的请求
                for (Request r : requests.values()) {
                    if (r.getState() == 2 || r.getState() == 6) {
                        DownloadDispatcher
                                .getInstance(getApplicationContext())
                                .dispatch(r);
                    }
                }
            } else {
                for (Request r : requests.values()) {
                    // 仅限wifi的下载在切换网络后转为等待wifi，并停止任务
                    if (r.getAllowNetworkType() == 0
                            && r.getState() == 3) {
                        r.setState(2);
                        showNotification(r, null);
                        // The task is stopped by URL, the key downloadTasks uses. The request
                        // stays stored in state 2, so a later type-0 broadcast can re-dispatch it.
                        stopTask(r.getUrl());
                    }
                }
            }

        }
    }
}
