/*
 * Carries the fields of one message event: user, service, app and session ids, identity,
 * timestamp, command and content. It also holds satisfaction, a revoke seq, queue number, data,
 * description, robot status, event name, agent name and avatar, a websocket URL, session status
 * and message seq. Every field except yibotStatus is a String, so values such as timestamp, seq
 * and queueNumber stay text and must be parsed by the reader. The constructor sets yibotStatus to
 * -1; all other fields start null and change only through their setters.
 */
package com.synovia.yiconnect.im.bean;

/**
 * 消息事件
 */
public class YIDataBean {
    private String userID;
    private String serviceID;
    private String appID;
    private String sessionID;
    private String identity;
    private String timestamp;
    private String cmd;//动作命令
    private String content;//内容

    private String satisfaction;
    private String revokeMsgSeq;
    private String queueNumber;
    private String data;
    private String des ;
    private int yibotStatus;//yibot状态,默认为-1

    private String event; //事件
    private String serviceName; //客服名
    private String serviceAvatar; //客服头像

    private String imWebsocketUrl;//websocket连接地址
    private String sessionStatus; //会话变更状态
    private String seq;//消息seq


    /**
     * Instantiates a new Yi data bean.
     */
    public YIDataBean() {
        // A bean whose robot status is never set reports -1, not 0. setYibotStatus overwrites it
        // without a range check.
        yibotStatus = -1;
    }

    /**
     * Gets seq.
     *
     * @return the seq
     */
    public String getSeq() {
        // seq is returned as text. Parse it before ordering, because string comparison puts "10"
        // before "9".
        return seq;
    }

    public String getImWebsocketUrl() {
        return imWebsocketUrl;
    }

    public String getEvent() {
        return event;
    }

    public String getServiceAvatar() {
        return serviceAvatar;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getSessionStatus() {
        return sessionStatus;
    }

    public String getAppID() {
        return appID;
    }

    public String getCmd() {
        return cmd;
    }

    public String getContent() {
        return content;
    }

    public String getData() {
        return data;
    }

    public String getDes() {
        return des;
    }

    public String getIdentity() {
        return identity;
    }

    /**
     * Returned as text and null until set, so a caller who needs a number must parse it and handle
     * null.
     */
    public String getQueueNumber() {
        return queueNumber;
    }

    public String getRevokeMsgSeq() {
        return revokeMsgSeq;
    }

    public String getSatisfaction() {
        return satisfaction;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * The timestamp is returned in whatever form the setter received; no parsing or unit
     * conversion happens here.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public String getUserID() {
        return userID;
    }

    public int getYibotStatus() {
        return yibotStatus;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    /**
     * The websocket address is stored without any format check.
     */
    public void setImWebsocketUrl(String imWebsocketUrl) {
        this.imWebsocketUrl = imWebsocketUrl;
    }

    public void setQueueNumber(String queueNumber) {
        this.queueNumber = queueNumber;
    }

    public void setRevokeMsgSeq(String revokeMsgSeq) {
        this.revokeMsgSeq = revokeMsgSeq;
    }

    public void setSatisfaction(String satisfaction) {
        this.satisfaction = satisfaction;
    }


    /**
     * Stores the value as given; passing null clears the seq.
     */
    public void setSeq(String seq) {
        this.seq = seq;
    }

    public void setServiceAvatar(String serviceAvatar) {
        this.serviceAvatar = serviceAvatar;
    }

    public void setServiceID(String serviceID) {
        this.serviceID = serviceID;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setSessionID(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setSessionStatus(String sessionStatus) {
        this.sessionStatus = sessionStatus;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public void setYibotStatus(int yibotStatus) {
        this.yibotStatus = yibotStatus;
    }
}
