/*
 * Handles callbacks from the push SDK's PushMessageReceiver. Pass-through messages are parsed as
 * JSON and routed by their integer type to handlers for ride start, ride end, notification, login
 * elsewhere and session clear. These handlers share state through the AppPrefs and RideManager
 * singletons. A ride end is acted on only when its order id matches the one a ride start stored,
 * so the two must arrive in that order. A successful bind stores the channel id and reports it
 * through ApiClient. The tag, unbind and arrival callbacks do little beyond logging.
 */
package com.zallerex.mobikeapp.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.RideResultActivity;
import com.zallerex.mobikeapp.SplashActivity;
import com.zallerex.mobikeapp.api.ApiClient;
import com.zallerex.mobikeapp.service.LocationService;
import com.zallerex.mobikeapp.util.AppPrefs;
import com.zallerex.mobikeapp.util.AppUtils;
import com.zallerex.mobikeapp.util.Logger;
import com.zallerex.mobikeapp.util.RideManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver：处理绑定结果、透传消息、通知点击/到达以及tag相关回调。
 */
public class PushMsgReceiver extends PushMessageReceiver {

    public static final String TAG = PushMsgReceiver.class.getSimpleName();

    /**
     * JSON key whose integer value selects the handler in dispatchMessage. Messages without it, or
     * with it null, are dropped.
     */
    private static final String TYPE_KEY = "ty";

    private static final String TITLE_KEY = "tl";
    private static final String DESCRIPTION_KEY = "ds";
    /**
     * Read as the order id for ride start, ride end and login elsewhere. For TYPE_NOTIFY messages
     * it is read as the body text instead.
     */
    private static final String ORDER_KEY = "ob";

    /**
     * Type codes matched in dispatchMessage; any other value falls to the default case and is
     * ignored.
     */
    private static final int TYPE_RIDE_END = 3;
    private static final int TYPE_RIDE_START = 4;
    private static final int TYPE_NOTIFY = 5;
    private static final int TYPE_CLEAR_SESSION = 6;
    private static final int TYPE_LOGIN_ELSEWHERE = 250;

    /**
     * 绑定请求的结果回调。绑定成功且channel id有变化时，保存并上报新的channel id。
     *
     * @param context   上下文
     * @param errorCode 绑定接口返回值，0 - 成功
     * @param appid     应用id
     * @param userId    应用user id
     * @param channelId 应用channel id
     * @param requestId 请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
                       String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Logger.log("onBind = " + responseString);
        // && binds tighter than ||, so this means channelId is non-empty and either nothing is
        // stored yet or the stored id differs. Example: stored empty and pushed "abc" saves and
        // reports. Stored "abc" and pushed "abc" does nothing. Any non-zero errorCode does
        // nothing.
        if (errorCode == 0
                && (!TextUtils.isEmpty(channelId) && TextUtils.isEmpty(AppPrefs.getInstance().getChannelId(context))
                    || !TextUtils.isEmpty(channelId) && !AppPrefs.getInstance().getChannelId(context).equals(channelId))) {
            // The id is saved even when reportChannelId then skips the upload.
            AppPrefs.getInstance().setChannelId(channelId);
            reportChannelId(context, channelId);
        }
    }

    /**
     * 接收透传消息的函数。
     *
     * @param context             上下文
     * @param message             推送的消息
     * @param customContentString 自定义内容,为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message,
                          String customContentString) {
        Logger.log("透传消息 message=\"" + message
                + "\" customContentString=" + customContentString);
        // Empty or null messages carry no type and are skipped before parsing.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Invalid JSON or a non-numeric type throws JSONException. The exception is only printed,
        // so such a message has no effect.
        try {
            JSONObject jsonContent = new JSONObject(message);
            if (!jsonContent.isNull(TYPE_KEY)) {
                int type = jsonContent.getInt(TYPE_KEY);
                dispatchMessage(context, type, jsonContent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void reportChannelId(Context context, String channelId) {
        String appId = AppUtils.getAppId(context);
        if (!TextUtils.isEmpty(appId) && AppUtils.isBindEnabled(context)) {
            ApiClient.getInstance().bindChannel(appId, channelId
                    , new PushBindCallback(PushMsgReceiver.this, context, channelId));
        }
    }

    /**
     * handleRideStart takes no Context because it only updates RideManager.
     */
    private void dispatchMessage(Context context, int type, JSONObject jsonContent) {
        switch (type) {
        case TYPE_RIDE_START:
            handleRideStart(jsonContent);
            break;
        case TYPE_RIDE_END:
            handleRideEnd(context, jsonContent);
            break;
        case TYPE_NOTIFY:
            notifyFromPush(context, jsonContent);
            break;
        case TYPE_LOGIN_ELSEWHERE:
            handleLoginElsewhere(context, jsonContent);
            break;
        case TYPE_CLEAR_SESSION:
            // Checking for a session first keeps the cleared flag from being set when there is no
            // session.
            if (AppPrefs.getInstance().hasSession()) {
                clearSessionState(context);
            }
            break;
        default:
            break;
        }
    }
    /**
     * The cleared flag is set only after the login data has been removed.
     */
    private void clearSessionState(Context context) {
        AppPrefs.getInstance().clearLoginData(context, true);
        AppPrefs.getInstance().setSessionCleared(true);
    }

    private void notifyFromPush(Context context, JSONObject jsonContent) {
        // optString yields an empty string when a key is missing, so the notification still shows,
        // with empty text.
        String message = jsonContent.optString(ORDER_KEY);
        String title = jsonContent.optString(TITLE_KEY);
        Intent intent = null;
        // In the foreground the intent stays null and the notification gets no tap action. In the
        // background, a tap opens SplashActivity in a new task.
        if (!AppUtils.isAppInForeground(context.getPackageName(), context)) {
            intent = new Intent(context, SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Id 3 is both the notification id and the PendingIntent request code, so each new notify
        // push replaces the previous one.
        showNotification(context, title, message, 3, intent);
    }

    /**
     * Two order ids are kept apart here. The stop-service intent carries the locally stored id,
     * while the pushed id is the one saved at the end.
     */
    private void handleLoginElsewhere(Context context, JSONObject jsonContent) {
        String orderId = jsonContent.optString(ORDER_KEY);
        Logger.log("handleLoginOtherPhone"+orderId);
        Intent intent = new Intent(context,LocationService.class);
        intent.setAction("com.zallerex.app.stoplocation.service");
        String orderId1 = RideManager.getInstance().getOrderId(context);
        intent.putExtra("orderId",orderId1);
        Logger.log("handleLoginOtherPhone  orderId = "+orderId1);
        AppUtils.stopService(context,intent);
        Logger.log("stopTracking"+orderId);
        AppUtils.stopTracking(context);
        AppPrefs.getInstance().clearUserData(context);
        // Saving after clearUserData means the clear cannot affect the order id stored here.
        AppPrefs.getInstance().saveOrderId(orderId);
    }

    /*
    开锁开始骑行
     */
    private void handleRideStart(JSONObject jsonContent) {
        // getString throws if the order key is missing. In that case the ride state is left
        // unchanged rather than set to RIDING without an id.
        try {
            startRide(jsonContent.getString(ORDER_KEY));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void handleRideEnd(Context context, JSONObject jsonContent) {
        // A missing key gives an empty string.
        String urlKey = jsonContent.optString(ORDER_KEY);
        Logger.log("urlKey == " + urlKey);
        String orderId = RideManager.getInstance().getOrderId(context);
        // Only the ride this device is tracking is ended. A push whose order id differs from the
        // stored one returns here without touching ride state.
        if (!urlKey.equals(orderId)) {
            return;
        }
        //重置订单信息状态码
        resetRideState();
        // Ride state is reset before onRideEnded runs and before the result screen opens.
        AppUtils.onRideEnded(context.getApplicationContext());
        // In the foreground the result screen opens at once. Otherwise a notification with id 2
        // opens it on tap, with TYPE set to PUSH. The intent also carries FLAG_ACTIVITY_NEW_TASK,
        // which starting an activity from a non-Activity context requires.
        if (AppUtils.isAppInForeground(context.getPackageName(), context)) {
            Bundle bundle = new Bundle();
            bundle.putString("urlKey", urlKey);
            AppUtils.startActivity(context, RideResultActivity.class, bundle);
        }
        else {
            Intent intent = new Intent(context, RideResultActivity.class);
            intent.putExtra("urlKey", urlKey);
            intent.putExtra("TYPE", "PUSH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showNotification(context
                    , context.getString(R.string.notify_end_ride_title)
                    , context.getString(R.string.notify_end_ride_content)
                    , 2
                    , intent);
        }
    }

    /**
     * notifyId serves as both the notification id and the PendingIntent request code.
     * FLAG_CANCEL_CURRENT drops any earlier PendingIntent with that code, so the latest extras,
     * such as urlKey, are delivered.
     */
    private void showNotification(Context context, String title, String content, int notifyId, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.zallerex_logo);
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context,
                    notifyId,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT));
        }
        Notification notification = builder.build();
        // The assignment replaces the whole flags field, leaving FLAG_AUTO_CANCEL as the only
        // flag.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        manager.notify(notifyId, notification);
    }

    /**
     * 重置订单信息状态码
     */
    private void resetRideState() {
        // State is set to NOT_RIDE before the order state and ride data are cleared.
        RideManager.getInstance().setRideState(RideManager.RideState.NOT_RIDE);
        RideManager.getInstance().resetOrderState();
        RideManager.getInstance().clearRideData();
    }

    /**
     * The state becomes RIDING before the order id is saved. handleRideEnd later compares its
     * pushed id against this saved one.
     */
    private void startRide(String urlKey) {
        RideManager.getInstance().setRideState(RideManager.RideState.RIDING);
        RideManager.getInstance().saveOrderId(urlKey);
    }

    /**
     * 接收通知点击的函数。应用不在前台时打开启动页。
     *
     * @param context       上下文
     * @param title         推送的通知的标题
     * @param description   推送的通知的描述
     * @param customContent 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
                                      String description, String customContent) {
        Logger.log(" title=\"" + title
                + "\" description=\"" + description + "\" customContent="
                + customContent);
        if (!TextUtils.isEmpty(customContent)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContent);
                String myvalue = null;
                if (!customJson.isNull("type")) {
                    myvalue = customJson.getString("type");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When the app is already in the foreground, a click only logs and opens nothing.
        if (!AppUtils.isAppInForeground(context.getPackageName(), context)) {
            AppUtils.launchActivity(context, SplashActivity.class);
        }
    }

    /**
     * setTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码
     * @param sucessTags 设置成功的tag
     * @param failTags   设置失败的tag
     * @param requestId  请求id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onSetTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.log(responseString);

    }

    /**
     * delTags() 的回调函数。
     *
     * @param context    上下文
     * @param errorCode  错误码
     * @param sucessTags 成功删除的tag
     * @param failTags   删除失败的tag
     * @param requestId  请求id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
                          List<String> sucessTags, List<String> failTags, String requestId) {
        String responseString = "onDelTags errorCode=" + errorCode
                + " sucessTags=" + sucessTags + " failTags=" + failTags
                + " requestId=" + requestId;
        Logger.log(responseString);
    }

    /**
     * listTags() 的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码
     * @param tags      当前应用设置的所有tag。
     * @param requestId 请求id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
                           String requestId) {
        String responseString = "onListTags errorCode=" + errorCode + " tags="
                + tags;
        Logger.log(responseString);
    }

    /**
     * 解绑的回调函数。
     *
     * @param context   上下文
     * @param errorCode 错误码。0表示解绑定成功
     * @param requestId 请求id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Logger.log(responseString);
        if (errorCode == 0) {

            Logger.log(" push onUnbind");
        }

    }

    /**
     * 通知到达的回调函数。
     */
    @Override
    public void onNotificationArrived(Context context, String title,
                                      String description, String customContent) {
        Logger.log(
                "onNotificationArrived  title=\"" + title
                        + "\" description=\"" + description
                        + "\" customContent=" + customContent);
        if (!TextUtils.isEmpty(customContent)) {
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContent);
                String myvalue = null;
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
