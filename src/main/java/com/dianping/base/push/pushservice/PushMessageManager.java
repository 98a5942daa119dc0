/*
 * Keeps one process-wide instance bound to the application context. Message ids are stored as one
 * comma-joined string in the multi-process store. ids() splits that string into a fresh list on
 * each call, and recordMessageId appends a new id and trims the list to the newest 50 before
 * writing it back. handleMessage records the id, then builds and posts a notification whose id and
 * pending-intent request code both come from the hash of pushmsgid. handleMessage does not consult
 * isDuplicate; that check stays separate.
 */
package com.dianping.base.push.pushservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The messages that reach the app through any push channel: the ids of the latest ones (kept in
 * the multi-process store, so a message that comes twice is seen once), and the notification
 * shown for a message that is no pass-through: its "title" and "content", opening its "url".
 */
public final class PushMessageManager {
    private static final String TAG = "PushMessageManager";
    private static final String KEY_IDS = "pushMessageIds";
    private static final String CHANNEL_ID = "dppush_message";
    private static final int MAX_IDS = 50;
    private static PushMessageManager instance;

    private final Context context;

    private PushMessageManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized, so concurrent first calls create only one instance. The context from the first
     * call is the one kept.
     */
    public static synchronized PushMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushMessageManager(context);
        }
        return instance;
    }

    private List<String> ids() {
        try {
            String text = MultiProcessPushStore.getInstance(context).getString(KEY_IDS, "");
            // An empty string gives an empty list. The result is copied into a new ArrayList
            // because the list from Arrays.asList cannot grow or shrink.
            return TextUtils.isEmpty(text) ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(text.split(",")));
        } catch (Exception e) {
            PushLog.error(TAG, e.toString());
            return new ArrayList<>();
        }
    }

    /**
     * Synchronized on the same instance as recordMessageId, so a check in this process does not
     * interleave with a write.
     */
    public synchronized boolean isDuplicate(String messageId) {
        return ids().contains(messageId);
    }

    public synchronized void recordMessageId(String messageId) {
        List<String> ids = ids();
        // A known id is not appended again, so it keeps its place in the order and is not written
        // back.
        if (ids.contains(messageId)) {
            return;
        }
        ids.add(messageId);
        // The oldest ids sit at the front. With 50 stored, adding a 51st makes the size 51, and
        // one pass removes the first id, leaving 50.
        while (ids.size() > MAX_IDS) {
            ids.remove(0);
        }
        try {
            MultiProcessPushStore.getInstance(context).putString(KEY_IDS, TextUtils.join(",", ids));
        } catch (Exception e) {
            PushLog.error(TAG, e.toString());
        }
    }

    public void handleMessage(JSONObject message) {
        recordMessageId(message.optString("pushmsgid"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // The channel is created once, on Android O and later, before the first notification uses
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context))
                .setSmallIcon(PushConfig.DeviceConfig.getSmallIcon())
                .setContentTitle(message.optString("title"))
                .setContentText(message.optString("content"))
                .setAutoCancel(true);
        String url = message.optString("url");
        // With no url, tapping the notification opens nothing and only dismisses it, because of
        // auto-cancel.
        if (!TextUtils.isEmpty(url)) {
            // setPackage limits the view intent to this app's own activities.
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(context.getPackageName());
            builder.setContentIntent(PendingIntent.getActivity(context, message.optString("pushmsgid").hashCode(), open,
                    PendingIntent.FLAG_IMMUTABLE));
        }
        // Messages with the same pushmsgid share a notification id, so a newer one replaces the
        // older one on screen.
        manager.notify(message.optString("pushmsgid").hashCode(), builder.build());
    }
}
