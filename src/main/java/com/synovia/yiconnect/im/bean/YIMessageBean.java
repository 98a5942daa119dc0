/*
 * Holds one chat message: identifying strings for the message, user, service, session and
 * identity, plus unread, date, type and send-status strings. It also has slots for text, image,
 * file, video and location payloads. Every field starts null and is read and written only through
 * plain accessors, with no checks or conversion. Nothing in the class links the type string to a
 * payload slot, so readers decide which slot to use.
 */
package com.synovia.yiconnect.im.bean;

import com.synovia.yiconnect.im.message.YIImFileMessage;
import com.synovia.yiconnect.im.message.YIImImageMessage;
import com.synovia.yiconnect.im.message.YIImLocationMessage;
import com.synovia.yiconnect.im.message.YIImTextMessage;
import com.synovia.yiconnect.im.message.YIImVideoMessage;

/**
 * 消息
 */
public class YIMessageBean {
    /**
     * 消息id
     */
    private String messageId;
    /**
     * 用户id
     */
    private String userId;

    /**
     * 客户服务id
     */
    private String serviceId;

    /**
     * 会话id
     */
    private String sessionId;

    /**
     * identity
     */
    private String identity;

    /**
     * 消息未读信息
     */
    private String unReadMsg;

    /**
     * 消息接收日期
     */
    private String messageDate;

    /**
     * 消息类型
     */
    private String messageType;

    /**
     * 消息发送状态
     */
    private String sendStatus;

    /**
     * 文本消息内容
     */
    private YIImTextMessage mYIImTextMessage;

    /**
     * 图片消息内容
     */
    private YIImImageMessage mYIImImageMessage;

    /**
     * 文件消息内容
     */
    private YIImFileMessage mYIImFileMessage;

    /**
     * 视频消息内容
     */
    private YIImVideoMessage mYIImVideoMessage;

    /**
     * 位置消息内容
     */
    private YIImLocationMessage mYIImLocationMessage;

    public String getIdentity() {
        return identity;
    }

    /**
     * The date is kept as text in whatever format the setter received.
     */
    public String getMessageDate() {
        return messageDate;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * @return 消息类型
     */
    public String getMessageType() {
        return messageType;
    }

    /**
     * @return 消息发送状态
     */
    public String getSendStatus() {
        return sendStatus;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * @return 消息未读信息
     */
    public String getUnReadMsg() {
        return unReadMsg;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Each payload getter returns null unless its matching setter was called, so test for null
     * before use.
     */
    public YIImFileMessage getYIImFileMessage() {
        return mYIImFileMessage;
    }

    public YIImImageMessage getYIImImageMessage() {
        return mYIImImageMessage;
    }

    public YIImLocationMessage getYIImLocationMessage() {
        return mYIImLocationMessage;
    }

    public YIImTextMessage getYIImTextMessage() {
        return mYIImTextMessage;
    }

    public YIImVideoMessage getYIImVideoMessage() {
        return mYIImVideoMessage;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * Setting the type does not fill or clear any payload slot, so type and payload can disagree.
     */
    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    /**
     * Any string is accepted; no fixed set of status values is enforced here.
     */
    public void setSendStatus(String sendStatus) {
        this.sendStatus = sendStatus;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Stored as text, so a count must be parsed by the reader.
     */
    public void setUnReadMsg(String unReadMsg) {
        this.unReadMsg = unReadMsg;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Each payload setter stores the given reference and leaves the other slots untouched, so
     * several payloads can be set at once.
     */
    public void setYIImFileMessage(YIImFileMessage YIImFileMessage) {
        mYIImFileMessage = YIImFileMessage;
    }

    public void setYIImImageMessage(YIImImageMessage YIImImageMessage) {
        mYIImImageMessage = YIImImageMessage;
    }

    public void setYIImLocationMessage(YIImLocationMessage YIImLocationMessage) {
        mYIImLocationMessage = YIImLocationMessage;
    }

    /**
     * The text payload is stored by reference, so later edits to that message object appear
     * through getYIImTextMessage.
     */
    public void setYIImTextMessage(YIImTextMessage YIImTextMessage) {
        mYIImTextMessage = YIImTextMessage;
    }

    public void setYIImVideoMessage(YIImVideoMessage YIImVideoMessage) {
        mYIImVideoMessage = YIImVideoMessage;
    }
}
