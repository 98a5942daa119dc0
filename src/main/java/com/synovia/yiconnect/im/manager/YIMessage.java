/*
 * Singleton front end for outgoing chat messages and local message queries. createMessage stamps a
 * fresh id, records the message in a static id map and makes it the current message. send passes
 * it by type to MessageRequestBuilder, the resulting JSON goes out through YIPushService, and then
 * the whole id map and the shared status callback are registered with YIClient. A single static
 * YIMessageStatusCallback serves every send, so it should be set before sending. Query and delete
 * methods delegate to MessageDatabase, and preview text is limited to one send per three seconds.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.bean.YINewsBean;
import com.synovia.yiconnect.im.common.AppPreferences;
import com.synovia.yiconnect.im.common.CommonUtil;
import com.synovia.yiconnect.im.common.SdkConstants;
import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.common.YILogger;
import com.synovia.yiconnect.im.message.YIImImageMessage;
import com.synovia.yiconnect.im.message.YIImLocationMessage;
import com.synovia.yiconnect.im.message.YIImMessage;
import com.synovia.yiconnect.im.message.YIImTextMessage;
import com.synovia.yiconnect.im.message.YIImVideoMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class YIMessage
{
    protected YIImMessage mYIImMessage;
    /**
     * Keyed by message id and filled by createMessage and reSendMessage; after each successful
     * socket send the whole map is handed to YIClient, not just the newest entry.
     */
    private static Map<String, YIImMessage> sSendMessageMap = new HashMap<>();
    /**
     * Static and shared by all sends; the last registration wins, and it is read when the
     * builder's callback fires, not when send is called.
     */
    private static YIMessageStatusCallback mCallback;

    private static YIMessage mSingle;
    /**
     * Time of the last preview actually sent; it starts at 0, so the first eligible preview goes
     * out.
     */
    private long mLastTime;


    /**
     * Lazily creates the single shared instance on the first call.
     */
    public static YIMessage getInstance() {
        if (mSingle == null) {
            mSingle = new YIMessage();
        }
        return mSingle;
    }


    /**
     * 创建消息
     */
    public YIMessage createMessage(YIImMessage message) {
        // Any id already on the message is overwritten. Called on getInstance(), the returned
        // object is that same instance, so getInstance().createMessage(m).send() sends m.
        String messageId = CommonUtil.generateMessageId();
        message.setMessageId(messageId);
        sSendMessageMap.put(messageId, message);
        this.mYIImMessage = message;
        return this.getInstance();
    }

    public void reSendMessage(final YIImMessage yiImMessage) {
        // Keeps the message's existing id and re-registers it, then sends directly without
        // changing the current message used by send().
        sSendMessageMap.put(yiImMessage.getMessageId(), yiImMessage);
        sendMessage(yiImMessage);
    }

    /**
     * A non-null callback argument is registered as with addYIMessageStatusCallback.
     */
    @Deprecated
    public void send(YIMessageStatusCallback callback) {
        if (callback != null) {
            addYIMessageStatusCallback(callback);
        }
        send();
    }


    public void send()
    {
        // Sends whatever createMessage stored last; a later createMessage before this call
        // replaces it.
        sendMessage(mYIImMessage);
    }


    private void sendMessage(final YIImMessage yiImMessage) {
        // Only these four message types are handled; any other type matches no branch, so nothing
        // is sent and no callback runs.
        if (yiImMessage instanceof YIImTextMessage) {
            MessageRequestBuilder.sendTextMessage(((YIImTextMessage) yiImMessage), new StringCallback() {
                @Override
                public void done(String json, YIException e) {
                    if (e == null) {
                        sendMessageToService(json, mCallback);
                    } else {
                        // A builder error reports the original message object with the exception
                        // through the shared callback.
                        mCallback.internalDone(yiImMessage, e);
                    }
                }
            });
        } else if (yiImMessage instanceof YIImImageMessage) {
            MessageRequestBuilder.sendImageMessage((YIImImageMessage) yiImMessage, new StringCallback() {
                @Override
                public void done(String json, YIException e) {
                    if (e == null) {
                        sendMessageToService(json, mCallback);
                    } else {
                        mCallback.internalDone(yiImMessage, e);
                    }
                }
            });
        } else if (yiImMessage instanceof YIImVideoMessage) {
            MessageRequestBuilder.sendVideoMessage((YIImVideoMessage) yiImMessage, new StringCallback() {
                @Override
                public void done(String json, YIException e) {
                    if (e == null) {
                        sendMessageToService(json, mCallback);
                    } else {
                        mCallback.internalDone(yiImMessage, e);
                    }
                }
            });
        } else if (yiImMessage instanceof YIImLocationMessage) {
            MessageRequestBuilder.sendLocationMessage((YIImLocationMessage) yiImMessage, new StringCallback() {
                @Override
                public void done(String json, YIException e) {
                    if (e == null) {
                        sendMessageToService(json, mCallback);
                    } else {
                        mCallback.internalDone(yiImMessage, e);
                    }
                }
            });
        }
    }

    /**
     * 通过 YIPushService 发送消息
     */
    private void sendMessageToService(String jsonMessage, final YIMessageStatusCallback callback) {
        // Registration with YIClient happens only when done reports no exception. If the socket
        // exists but the send fails, YIPushService buffers this callback, and registration happens
        // after a later successful retry.
        YIPushService.sendWithCallback(jsonMessage, new DoneCallback() {
            @Override
            public void done(YIException e) {
                if (e == null) {
                    //登记已发送的消息及其状态回调
                    YIClient.getInstance().addMessageStatusListener(sSendMessageMap, callback);
                }
            }
        });
        // Logged right after the hand-off, whatever the send outcome.
        YILogger.error("send a message.");
    }

    public void addYIMessageStatusCallback(YIMessageStatusCallback callback) {
        mCallback = callback;
    }

    /**
     * 发送消息回执
     */
    protected void createAndSendMessageAck(final String messageId, final String userAppId) {
        // A null callback makes this fire-and-forget: it is sent once if the push connection
        // exists, otherwise dropped, and never buffered for retry.
        YIPushService.sendWithCallback(MessageRequestBuilder.buildResponse(messageId, userAppId), null);
    }

    /**
     * 构造 ping 请求
     */
    protected String createPing(int time) {
        // Only builds the ping string; nothing is sent here.
        return MessageRequestBuilder.buildPingRequest(time);
    }


    /**
     * 获取所有的消息
     */
    public ArrayList<YINewsBean> getAllMessage() {
        return MessageDatabase.getAllNews();
    }

    /**
     * 分页获取消息
     */
    @Deprecated
    public ArrayList<YINewsBean> getMessageWithPage(int page, int num) {
        return MessageDatabase.getNewsPage(page, num);
    }

    /**
     * 根据messageid取消息
     */
    public ArrayList<YINewsBean> getMessageByMessageId(String messageId, int num) {
        return MessageDatabase.getNewsBefore(messageId, num);
    }

    /**
     * 获取未读消息
     */
    public ArrayList<YINewsBean> getUnreadMessage() {
        return MessageDatabase.getUnreadNews();
    }

    /**
     * 根据消息Id删除消息
     */
    public boolean deleteMessageWithMessageId(String messageId) {
        return MessageDatabase.deleteMessage(messageId);
    }

    /**
     * 删除所有消息
     */
    public boolean deleteAllMessage() {
        return MessageDatabase.deleteAllMessages();
    }

    /**
     * 获取未读消息数量
     */
    public int getUnreadMessageCount() {
        // Loads the full unread list and counts it, so the cost grows with the number of unread
        // messages.
        return MessageDatabase.getUnreadNews().size();
    }

    /**
     * 更新未读的消息
     */
    public void updateUnReadMessage() {
        MessageDatabase.markAllUnread();
    }

    /**
     * 设置推送开关
     */
    public void pushSwitch(final boolean push, final YICommandCallBack callback) {
        YIPushService.sendWithCallback(MessageRequestBuilder.buildSetPushSwitchRequest(push), new DoneCallback() {
            @Override
            public void done(YIException e) {
                if (e == null) {
                    // The caller's callback is not invoked here; it is handed to YIClient only
                    // after the request went out, so the result comes later from there.
                    YIClient.getInstance().addPushSwitchCallback(callback);
                }
            }
        });
    }

    @Deprecated
    public void getWelcomeMessageForRobot(int index, final YICommandCallBack callBack) {
        // The index argument is ignored.
        getWelcomeMessageForRobot(callBack);
    }

    /**
     * 获取欢迎语
     */
    public void getWelcomeMessageForRobot(final YICommandCallBack callBack) {
        YIPushService.sendWithCallback(MessageRequestBuilder.buildWelcomeRequest(), new DoneCallback() {
            @Override
            public void done(YIException e) {
                if (e == null) {
                    // As in pushSwitch, the callback is queued with YIClient only once the request
                    // has been sent.
                    YIClient.getInstance().addGetWelcomeMessageForRobotCallback(callBack);
                }
            }
        });
    }

    /**
     * 获取最近的消息
     */
    public ArrayList<YINewsBean> getMessageForLast() {
        // Reads from MessageRequestBuilder rather than MessageDatabase.
        return MessageRequestBuilder.getPendingNews();
    }


    /**
     * 发送预览消息
     */
    public void sendPreviewMessageToServices(String currentMsg) {
        long currentTime = System.currentTimeMillis();
        // Previews go out only while the stored sign-up flag is true; otherwise nothing is sent
        // and the timer is not touched.
        boolean serviceStatus = AppPreferences.getInstance().getBoolean(SdkConstants.SERVICE_SIGN_UP_STATUS_KEY, false);
        if (serviceStatus) {
            // After a send at 10000 ms, a call at 12000 (a gap of 2000) is dropped, and one at
            // 13001 (a gap of 3001) is sent and moves mLastTime; dropped text is not queued.
            if (currentTime - mLastTime > 3000) {
                YIPushService.sendWithCallback(MessageRequestBuilder.buildPreviewRequest(currentMsg), null);
                this.mLastTime = currentTime;
            }
        }
    }
}
