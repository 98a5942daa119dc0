package com.synovia.yiconnect.im.api;

import com.synovia.yiconnect.im.bean.YIBotEvaluation;
import com.synovia.yiconnect.im.bean.YILeaveMessageBean;
import com.synovia.yiconnect.im.bean.YIServiceInfoBean;
import com.synovia.yiconnect.im.manager.YICommandCallBack;
import com.synovia.yiconnect.im.manager.YIGetLeaveMessageConfigCallBack;

import java.util.Date;

/**
 * The type Yi'requestion.
 */
public class YIRequestion {
    /**
     * Send evaluation stage.
     *
     * @param yiServiceInfoBean the yi service info bean
     * @param back              the back
     */
    public static void sendEvaluationStage(YIServiceInfoBean yiServiceInfoBean, YICommandCallBack back){
        // Sends the session stage for evaluation through ImApi; the callback gets the outcome.
        ImApi.sendSessionStage(yiServiceInfoBean,back);
    }

    /**
     * 获取某一项业务入口
     *
     * @param c 回调
     */
    public static void getBusinessEntrance(YIGetBusinessEntranceCallback c) {
        // Fetches every business entrance; the list comes back through the callback.
        ImApi.getBusinessEntrances(c);
    }

    /**
     * Request post for evaluations.
     *
     * @param yiServiceInfoBean the yi service info bean
     * @param yiSubmitForEvaluationsCallback the yi submit for evaluations callback
     */
    public static void requestPostForEvaluations(YIServiceInfoBean yiServiceInfoBean, YISubmitForEvaluationsCallback yiSubmitForEvaluationsCallback) {
        ImApi.submitEvaluations(yiServiceInfoBean,yiSubmitForEvaluationsCallback);
    }

    /**
     * Yi bot 评价
     *
     * @param yiBotEvaluation 评价内容
     * @param c 回调
     */
    public static void requestPostForYiBotEvaluations(YIBotEvaluation yiBotEvaluation, YISubmitForYiBotEvaluationsCallback c) {
        ImApi.submitYiBotEvaluation(yiBotEvaluation,c);
    }

    /**
     * Submits a left message built from YILeaveMessageBean; the result comes back through the
     * callback.
     */
    public static void requestPostForLeaveMessage(YILeaveMessageBean yiLeaveMessageBean, YISubmitForLeaveMessageCallback yiSubmitForLeaveMessageCallback){
        ImApi.submitLeaveMessage(yiLeaveMessageBean,yiSubmitForLeaveMessageCallback);
    }

    /**
     * 根据指定的时间戳拉取历史消息
     *
     * @param utime     指定时间戳
     * @param msgNum    获取消息数
     * @param historyMessageCallback  回调
     */
    public static void getHistoryMessageFromServiceAfterTimestamp(String utime, int msgNum, YIGetHistoryMessageCallback historyMessageCallback) {
        // utime is passed on as a string of epoch milliseconds, as the method below builds it.
        ImApi.getHistoryMessages(utime,msgNum,historyMessageCallback);
    }


    /**
     * 从15天前算起开始拉取历史消息。
     *
     * @param msgNum   消息数量
     * @param historyMessageCallback 回调
     */
    public static void getHistoryMessagesFromServerWithLimmit(int msgNum, YIGetHistoryMessageCallback historyMessageCallback) {
        Date date = new Date();
        // The product is 1,296,000,000 ms, about 1.3 billion; it still fits in an int, but a span
        // of 25 days or more would overflow the int arithmetic before it is widened to long.
        long timestamp = date.getTime() - (15 * 24 * 60 * 60 * 1000);
        // The timestamp is sent as decimal epoch milliseconds, for example "1700000000000".
        getHistoryMessageFromServiceAfterTimestamp(String.valueOf(timestamp), msgNum, historyMessageCallback);
    }

    /**
     * 读取离线信息配置
     *
     * @param yiGetLeaveMessageConfigCallBack 回调
     */
    public static void getLeaveMessageConfig(YIGetLeaveMessageConfigCallBack yiGetLeaveMessageConfigCallBack){
        ImApi.getLeaveMessageConfigs(yiGetLeaveMessageConfigCallBack);
    }
}
