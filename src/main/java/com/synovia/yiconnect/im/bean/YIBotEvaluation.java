/*
 * Holds one robot evaluation to submit: the user's verdict string, session id, user message, an
 * evaluation type, a robot grouping number and an attached YIImTextMessage.
 * YIRequestion.requestPostForYiBotEvaluations hands an instance to ImApi.submitYiBotEvaluation,
 * and the outcome returns through YISubmitForYiBotEvaluationsCallback. Fields are set and read
 * through plain accessors with no checks.
 */
package com.synovia.yiconnect.im.bean;

import com.synovia.yiconnect.im.message.YIImTextMessage;

/**
 * yi bot评价
 */
public class YIBotEvaluation {
    /**
     * 评价类型
     */
    public static final int CHECK = 1;
    /**
     * STAR is 2 and NO_STAR is 3, following CHECK at 1. setEvaluationType accepts any int and does
     * not compare it against these constants.
     */
    public static final int STAR = 2;
    public static final int NO_STAR = 3;

    /**
     用户评价
     */
    private String isGood;
    /**
     * sessionid
     */
    private String sessionId;

    /**
     * 用户信息
     */
    private String userMessage;

    /**
     * 评价类型
     */
    private int evaluationType;

    /**
     * 智能客服分组方式,默认为1
     */
    private int groupWithCustomerServiceRobot;

    /**
     * 消息
     */
    private YIImTextMessage mYIImTextMessage;


    /**
     * Grouping starts at 1. evaluationType is left at 0, which matches none of the three type
     * constants until it is set.
     */
    public YIBotEvaluation() {
        groupWithCustomerServiceRobot = 1;
    }

    public int getEvaluationType() {
        return evaluationType;
    }

    public int getGroupWithCustomerServiceRobot() {
        return groupWithCustomerServiceRobot;
    }

    /**
     * Returns the verdict exactly as the String passed to setIsGood; it is not converted to a
     * boolean.
     */
    public String getIsGood() {
        return isGood;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserMessage() {
        return userMessage;
    }

    public YIImTextMessage getYIImTextMessage() {
        return mYIImTextMessage;
    }

    public void setEvaluationType(int evaluationType) {
        this.evaluationType = evaluationType;
    }

    public void setGroupWithCustomerServiceRobot(int groupWithCustomerServiceRobot) {
        this.groupWithCustomerServiceRobot = groupWithCustomerServiceRobot;
    }

    public void setIsGood(String isGood) {
        this.isGood = isGood;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserMessage(String userMessage) {
        this.userMessage = userMessage;
    }

    /**
     * Stores the given reference, so later changes to that message object show through this bean.
     */
    public void setYIImTextMessage(YIImTextMessage YIImTextMessage) {
        mYIImTextMessage = YIImTextMessage;
    }
}
