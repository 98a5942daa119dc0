/*
 * Callbacks the chat screen implements so that helpers such as AppTools' clickable text lines can
 * send messages, connect to customer service and report evaluations.
 */
package com.synovia.yi;

import com.synovia.yiconnect.im.bean.YIServiceInfoBean;
import com.synovia.yiconnect.im.message.YIImTextMessage;

public interface ChatInterface {
    /**
     * 连接客服
     */
    void connectToCustomerService();
    /**
     * 发送文本消息
     */
    void sendTextMessage(String msg);
    /**
     * 发送文本消息并且及时刷新UI
     */
    YIImTextMessage sendTextMessageUpdateUI(String yiImTextMessage);
    /**
     * 返回评论内容和其他评论消息
     */
    void reportEvaluationContent(YIServiceInfoBean serviceInfoBean);

}
