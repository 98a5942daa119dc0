/*
 * A flat holder with one slot for each content kind next to a messageType string. Nothing in this
 * class checks that exactly one slot is filled or that the filled slot matches messageType, so
 * code that reads it must choose the slot itself. Every scalar, including the unread count and the
 * date, is kept as text, so no format or range is enforced here.
 */
package com.synovia.yiconnect.im.bean;
import com.synovia.yiconnect.im.message.YIImFileMessage;
import com.synovia.yiconnect.im.message.YIImImageMessage;
import com.synovia.yiconnect.im.message.YIImLocationMessage;
import com.synovia.yiconnect.im.message.YIImTextMessage;
import com.synovia.yiconnect.im.message.YIImVideoMessage;

/**
 * A message as the app shows it: who sent it ("user", "service", "yibot"), its type, date,
 * send status ("0" sending, "1" sent, "2" failed) and its content.
 */
public class YINewsBean {
    private String messageId;
    private String userId;
    private String serviceId;
    private String sessionId;
    private String identity;
    /**
     * The unread count is text, so it must be parsed before adding or comparing; a null means it
     * was never set.
     */
    private String unReadMsg;
    /**
     * If this holds millisecond timestamps like those from CommonUtil.currentTimestamp, compare
     * them as longs, because as strings "999" sorts after "1000".
     */
    private String messageDate;
    private String messageType;
    /**
     * The status is compared as text, so use equals with "0", "1" or "2"; an unset status stays
     * null.
     */
    private String sendStatus;
    /**
     * If filled by JsonCodec, the JSON member must be named "mYIImTextMessage", with the m prefix,
     * because matching uses the field name, not the accessor; the same holds for the four slots
     * below.
     */
    private YIImTextMessage mYIImTextMessage;
    private YIImImageMessage mYIImImageMessage;
    private YIImFileMessage mYIImFileMessage;
    private YIImVideoMessage mYIImVideoMessage;
    private YIImLocationMessage mYIImLocationMessage;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public String getUnReadMsg() {
        return unReadMsg;
    }

    public void setUnReadMsg(String unReadMsg) {
        this.unReadMsg = unReadMsg;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public YIImTextMessage getYIImTextMessage() {
        return mYIImTextMessage;
    }

    public void setYIImTextMessage(YIImTextMessage mYIImTextMessage) {
        this.mYIImTextMessage = mYIImTextMessage;
    }

    public YIImImageMessage getYIImImageMessage() {
        return mYIImImageMessage;
    }

    public void setYIImImageMessage(YIImImageMessage mYIImImageMessage) {
        this.mYIImImageMessage = mYIImImageMessage;
    }

    public YIImFileMessage getYIImFileMessage() {
        return mYIImFileMessage;
    }

    public void setYIImFileMessage(YIImFileMessage mYIImFileMessage) {
        this.mYIImFileMessage = mYIImFileMessage;
    }

    public YIImVideoMessage getYIImVideoMessage() {
        return mYIImVideoMessage;
    }

    public void setYIImVideoMessage(YIImVideoMessage mYIImVideoMessage) {
        this.mYIImVideoMessage = mYIImVideoMessage;
    }

    public YIImLocationMessage getYIImLocationMessage() {
        return mYIImLocationMessage;
    }

    public void setYIImLocationMessage(YIImLocationMessage mYIImLocationMessage) {
        this.mYIImLocationMessage = mYIImLocationMessage;
    }
}
