/*
 * Singleton that runs the client side of a customer-service chat protocol. Outgoing requests
 * (connect, close session, cancel queue, queue-status check) go through YIPushService, and once
 * the send itself succeeds a timeout Runnable is posted on YIConfig.handler. Incoming frames enter
 * through deCodeMessage, are parsed in three JSON layers and dispatched by command name in
 * parseMessage, which removes the matching timeout and calls the stored callback. Server-pushed
 * events (agent connected, timeouts, session closed, transfer, bot and agent messages) are
 * acknowledged, stored in MessageDatabase and passed to registered listeners. Each listener or
 * callback slot holds a single object that the next registration or request replaces.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.com.json.codec.JsonCodec;
import com.synovia.yiconnect.im.api.ImApi;
import com.synovia.yiconnect.im.bean.YIClarifyBean;
import com.synovia.yiconnect.im.bean.YIContentBean;
import com.synovia.yiconnect.im.bean.YICustomerServiceConfig;
import com.synovia.yiconnect.im.bean.YIDataBean;
import com.synovia.yiconnect.im.bean.YIEvaluation;
import com.synovia.yiconnect.im.bean.YIInfoBean;
import com.synovia.yiconnect.im.bean.YIMessageBean;
import com.synovia.yiconnect.im.bean.YINewsBean;
import com.synovia.yiconnect.im.bean.YIOptionData;
import com.synovia.yiconnect.im.bean.YIReceivedBaseBean;
import com.synovia.yiconnect.im.bean.YIServiceInfoBean;
import com.synovia.yiconnect.im.common.AppPreferences;
import com.synovia.yiconnect.im.common.CommonUtil;
import com.synovia.yiconnect.im.common.SdkConstants;
import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.common.YILogger;
import com.synovia.yiconnect.im.message.YIImFileMessage;
import com.synovia.yiconnect.im.message.YIImImageMessage;
import com.synovia.yiconnect.im.message.YIImMessage;
import com.synovia.yiconnect.im.message.YIImTextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * SDK内部处理类
 */
public class YIClient {
    /**
     * Callback of the latest connect request; each connectToCustomerServiceWithConfig call
     * replaces it, and both connectService-reply handling and the connect timeout Runnable read
     * it.
     */
    private YIConnectCustomerServiceCallback mYIConnectCustomerServiceCallback;
    private YICloseSessionToCustomerServiceCallback mYICloseSessionToCustomerServiceCallback;
    private YINetWorkStatusListener mYiNetWorkStatusListener;
    private YICommandCallBack mPushSwitchCallback;
    /**
     * Evaluation tags from the most recent ImApi.getEvaluationTags result; filled asynchronously,
     * so a YIServiceInfoBean built just after a fetch starts carries whatever list was stored
     * before, possibly null.
     */
    private List<YIEvaluation> mYIEvaluations;
    private YICommandCallBack mGetWelcomeMessageForRobotCallback;
    /**
     * Pending outgoing messages keyed by frame sequence; the map object comes from the caller of
     * addMessageStatusListener, and each sendMsg-reply looks up and removes its entry.
     */
    private Map<String, YIImMessage> messageMap;
    private YIMessageStatusCallback mYIMessageStatusCallback;
    private YIMessageListener mYIMessageListener;
    private YIRevokeMessageNotifyListener mYIRevokeMessageNotifyListener;
    private YIConnectToCustomerServiceRequestListener mConnectToCustomerServiceRequestListener;
    private YIConnectCustomerServiceStatusListener mYIConnectCustomerServiceStatusListener;
    private YIConnectCustomerServiceQueueStatusListener mYIConnectCustomerServiceQueueStatusListener;
    /**
     * Created lazily by getInstance and never reset, so every caller shares the same listener
     * slots.
     */
    private static YIClient mSingle = null;
    private YICancelQueueConnectCustomerServiceCallback mYICancelQueueConnectCustomerServiceCallback;
    
    /**
     * Created on the first addMessageStatusListener call only; it reports messages that never
     * received a sendMsg-reply.
     */
    private UnsentMessageQuerier mYiUnSendSuccessMessagePolicy;
    
    /**
     * synchronized so two threads making the first call cannot each create an instance.
     */
    public static synchronized YIClient getInstance() {
        if (mSingle == null) {
            mSingle = new YIClient();
        }
        return mSingle;
    }

    /**
     * 连接客服结果超时处理
     */
    private Runnable disReceivedConnectServiceReply = new Runnable() {
        @Override
        public void run() {
            YILogger.error("connectToCustomerService time out.");
            mYIConnectCustomerServiceCallback.internalDone(new YIException(101,
                    "connect Customer service time out."));
        }
    };

    /**
     * 取消排队结果超时处理
     */
    private Runnable disReceivedCancelQueueConnectServiceReply = new Runnable() {
        @Override
        public void run() {
            YILogger.error("cancelQueueConnectToCustomerService time out.");
            mYICancelQueueConnectCustomerServiceCallback.internalDone(new YIException(106,
                    "cancel queue connect Customer service time out."));
        }
    };

    /**
     * 关闭会话结果超时处理
     */
    private Runnable disReceivedCloseSessionToConnectServiceReply = new Runnable() {
        @Override
        public void run() {
            YILogger.error("closeSessionToCustomerService time out.");
            mYICloseSessionToCustomerServiceCallback.internalDone(new YIException(107,
                    "close session to Customer service time out."));
        }
    };

    /**
     * 检查排队状态结果超时处理
     */
    private Runnable disReceivedcheckConnectToCustomerServiceQueueStatusReply = new Runnable() {
        @Override
        public void run() {
            YILogger.error("checkConnectToCustomerServiceQueueStatus time out.");
            mYIConnectCustomerServiceQueueStatusListener.onQueueStatus(null,new YIException(107,
                    "checkConnectToCustomerServiceQueueStatus time out."));
        }
    };
    
    /**
     * 通知网络状态变化
     * @param connectedOrAvailable
     */
    protected void notifyNetWorkStatusChange(final int status, final boolean connectedOrAvailable){
        if(mYiNetWorkStatusListener!=null){
            if(connectedOrAvailable){
                mYiNetWorkStatusListener.onNetWorkConnected(status);
            }else{
                mYiNetWorkStatusListener.onNetWorkDisConnected(status);
            }
        }
    }
    
    /**
     * Replaces any earlier listener; if the network is already unavailable it reports a disconnect
     * with status 24 at once, because no later change would tell the new listener.
     */
    public void addNetWorkStatusListener(YINetWorkStatusListener listener){
        this.mYiNetWorkStatusListener = listener;
        if(!CommonUtil.isNetworkAvailable(YIConfig.applicationContext)){
            this.mYiNetWorkStatusListener.onNetWorkDisConnected(24);
        }
    }
    
    public void addPushSwitchCallback (YICommandCallBack callback){
        mPushSwitchCallback = callback;
    }
    
    /**
     * Only one welcome-message callback is kept; sendWelcome-reply calls it with no error whatever
     * the reply code.
     */
    protected void addGetWelcomeMessageForRobotCallback (YICommandCallBack callback){
        this.mGetWelcomeMessageForRobotCallback = callback;
    }
    
    /**
     * Stores the caller's pending-message map and callback; the querier is built once, and its
     * onUnsentMessage reads mYIMessageStatusCallback when it fires, so a later call changes which
     * callback receives timeouts.
     */
    protected void addMessageStatusListener(Map<String, YIImMessage> messageStatusMap,YIMessageStatusCallback listener) {
        messageMap = messageStatusMap;
        this.mYIMessageStatusCallback = listener;
        if(mYiUnSendSuccessMessagePolicy== null){
            mYiUnSendSuccessMessagePolicy = new UnsentMessageQuerier() {
                
                @Override
                public void onUnsentMessage(YIImMessage message) {
                    // A message with no reply is failed with code 100 and its row marked "2", the
                    // same value sendMsg-reply writes on failure ("1" marks success); the row is
                    // updated only when a callback is present.
                    if (mYIMessageStatusCallback != null) {
                        YILogger.error("send a message failed for send time out.");
                        mYIMessageStatusCallback.internalDone(message, new YIException(100, "send message time out"));
                        MessageDatabase.updateSendStatus(message.getMessageId(), "2");
                    }
                }
            };
        }
        // Starts the querier only when stopped, so repeat registrations do not start it again.
        if(mYiUnSendSuccessMessagePolicy.isStopped()){
            mYiUnSendSuccessMessagePolicy.startQuerying();
        }
    }

    public void addRevokeMessageStatusListener( YIRevokeMessageNotifyListener listener){
        this.mYIRevokeMessageNotifyListener = listener;
    }
    
    public void addConnectToCustomerServiceRequestListener(YIConnectToCustomerServiceRequestListener listener) {
        this.mConnectToCustomerServiceRequestListener = listener;
    }
    
    public void addConnectToCustomerServiceStatusListener(YIConnectCustomerServiceStatusListener listener) {
        this.mYIConnectCustomerServiceStatusListener = listener;
    }
    
    public void addMessageListener(YIMessageListener listener) {
        this.mYIMessageListener = listener;
    }
    
    /**
     * With a single listener slot, removal empties the slot; the argument is not compared with the
     * stored listener.
     */
    public void removeMessageListener(YIMessageListener listener) {
        if(mYIMessageListener!=null){
            mYIMessageListener = null;
        }
    }
    
    /****************接入客服*************************/
    public void connectToCustomerService(final YIConnectCustomerServiceCallback callback) {
        // Same flow as connectToCustomerServiceWithConfig, with no config.
        connectToCustomerServiceWithConfig(null, callback);
    }
    
    public void connectToCustomerServiceWithConfig(final YICustomerServiceConfig config, final YIConnectCustomerServiceCallback callback) {
        YILogger.error("connectToCustomerService.");
        // Stored before sending so that the reply handler or the timeout Runnable can reach it.
        mYIConnectCustomerServiceCallback = callback;
        YIPushService.sendWithCallback(MessageRequestBuilder.buildConnectServiceRequest(config), new DoneCallback() {

            @Override
            public void done(YIException e) {
                if (e == null) {
                    // The timeout is armed only when the send reports success; on a send failure
                    // nothing is posted and this method does not call the callback.
                    YIConfig.handler.postDelayed(disReceivedConnectServiceReply, SdkConstants.timeoutMillis);
                }
            }
        });
    }
    
    /*****************关闭会话*****************************/
    public void closeSessionToCustomerService(final YICloseSessionToCustomerServiceCallback callback) {
        YILogger.error("closeSessionToCustomerService.");
        // Stored before sending so that closeSession-reply or the close timeout can reach it.
        mYICloseSessionToCustomerServiceCallback = callback;
        YIPushService.sendWithCallback(MessageRequestBuilder.buildCloseSessionRequest(), new DoneCallback() {

            @Override
            public void done(YIException e) {
                if (e == null) {
                    // Same rule as connect: no timeout when the send itself fails.
                    YIConfig.handler.postDelayed(disReceivedCloseSessionToConnectServiceReply, SdkConstants.timeoutMillis);
                }
            }
        });
    }
    
    /*****************取消排队*****************************/
    public void cancelQueueConnectToCustomerService(final YICancelQueueConnectCustomerServiceCallback callback) {
        YILogger.error("cancelQueueConnectToCustomerService.");
        // Stored before sending; cancelQueue-reply clears it only on success.
        mYICancelQueueConnectCustomerServiceCallback = callback;
        YIPushService.sendWithCallback(MessageRequestBuilder.buildCancelQueueRequest(), new DoneCallback() {

            @Override
            public void done(YIException e) {
                if (e == null) {
                    // Timeout posted only after a successful send, as for the other requests.
                    YIConfig.handler.postDelayed(disReceivedCancelQueueConnectServiceReply, SdkConstants.timeoutMillis);
                }
            }
        });
    }
    
    /*****************排队状态*****************************/
    public void checkConnectToCustomerServiceQueueStatus(final YICustomerServiceConfig config, final YIConnectCustomerServiceQueueStatusListener listener) {
        YILogger.error("checkConnectToCustomerServiceQueueStatus.");
        // The listener is kept only until the next ping-reply, which sets the field back to null.
        mYIConnectCustomerServiceQueueStatusListener = listener;
        // The status check is sent as a ping frame built from the stored "routing" preference,
        // defaulting to 1 when unset; the answer comes back as cmd "ping-reply".
        YIPushService.sendWithCallback(YIMessage.getInstance().createPing(AppPreferences.getInstance().getInt("routing", 1)), new DoneCallback() {

            @Override
            public void done(YIException e) {
                if (e == null) {
                    YIConfig.handler.postDelayed(disReceivedcheckConnectToCustomerServiceQueueStatusReply, SdkConstants.timeoutMillis);
                }
            }
        });
    }

    /**
     * Three JSON layers: the outer envelope carries cmd, seq and code; its data string becomes a
     * YIDataBean; that bean's data string becomes a YIOptionData, used only by the requireComment
     * option. A JSONException at any layer is printed and the frame is dropped.
     */
    protected void deCodeMessage(String message) {
        try {
            YIReceivedBaseBean receivedBean = JsonCodec.parse(message, YIReceivedBaseBean.class);
            YILogger.errorUnless("===receivedBean===" + receivedBean.toString(), SdkConstants.logEnabled);
            YIDataBean dataBean = JsonCodec.parse(receivedBean.getData(), YIDataBean.class);
           
            YIOptionData optionData = JsonCodec.parse(dataBean.getData(), YIOptionData.class);
            //消息解析
            parseMessage(receivedBean, dataBean,optionData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }



    /**
     * 提示性消息缓存（包括排队号等）
     * @param receivedBaseBean
     * @param desBean
     * @param content
     * @return
     */
    private boolean createRemindMessage(YIReceivedBaseBean receivedBaseBean,YIDataBean desBean, String content){
        // Remind entries are stored with identity "service" and type "remind", and the frame
        // sequence is their message id, so the same sequence links the stored row to the
        // notification.
        YIMessageBean messageBean = new YIMessageBean();
        messageBean.setMessageId(receivedBaseBean.getSeq());
        messageBean.setMessageDate(desBean.getTimestamp());
        messageBean.setIdentity("service");
        messageBean.setMessageType("remind");
        messageBean.setServiceId(desBean.getServiceID());
        messageBean.setSessionId(desBean.getSessionID());
        messageBean.setUserId(desBean.getUserID());
        YIImTextMessage imTextMessage = new YIImTextMessage();
        // The server's des text wins when it is non-blank; otherwise the caller's content is used.
        // Example: timeoutWarn passes "", so only des is ever shown, while connectSuccess falls
        // back to the agent name.
        if(desBean.getDes() != null && !CommonUtil.isBlank(desBean.getDes())){
            imTextMessage.setWord(desBean.getDes());
        }else{
            imTextMessage.setWord(content);
        }
        messageBean.setYIImTextMessage(imTextMessage);
        // With a listener present the row is saved as unread "1" and the listener is notified;
        // without one it is saved as "0". The result is true only when insertMessage succeeds, and
        // callers use it to decide whether to fire status callbacks.
        if (mYIMessageListener != null) {
            messageBean.setUnReadMsg("1");
            if(MessageDatabase.insertMessage(messageBean)){
                //消息通知展示
                YINewsBean yiNewBean = new YINewsBean();
                yiNewBean.setIdentity("service");
                yiNewBean.setMessageId(receivedBaseBean.getSeq());
                yiNewBean.setYIImTextMessage(imTextMessage);
                yiNewBean.setMessageType("remind");
                yiNewBean.setMessageDate(desBean.getTimestamp());
                yiNewBean.setServiceId(desBean.getServiceID());
                yiNewBean.setSessionId(desBean.getSessionID());
                mYIMessageListener.onMessageReceived(yiNewBean, null);
                return true;
            }
        } else {
            messageBean.setUnReadMsg("0");
            if(MessageDatabase.insertMessage(messageBean)){
                return true;
            }
        }
        return false;
    }

    /**
     * 客服信息对应的Bean对象
     * @param remindBean
     * @param needRequire
     * @return
     */
    private YIServiceInfoBean createYIServiceInfoBean(YIDataBean remindBean, boolean needRequire){
        // With needRequire set, an asynchronous tag fetch starts, but the bean is filled from
        // mYIEvaluations as it stands now, not from this fetch's result.
        YIServiceInfoBean infoBean = new YIServiceInfoBean();
        if(needRequire){
            ImApi.getEvaluationTags(new EvaluationCallback() {

                @Override
                public void done(List<YIEvaluation> evaluations, YIException e) {
                    // The result is stored even when e is non-null, replacing the previous list
                    // with whatever the callback passes.
                    mYIEvaluations = evaluations;
                }
            });
        }
      
        infoBean.setServiceName(remindBean.getServiceName());
        infoBean.setSessionID(remindBean.getSessionID());
        infoBean.setServiceID(remindBean.getServiceID());
        infoBean.setServiceAvatar(remindBean.getServiceAvatar());
        infoBean.setEvaluations(mYIEvaluations);
        return infoBean;
    }
    
    /**
     * 机器人及客服回复消息体解析
     * @param desBean
     * @param seq
     */
    private void deCodeData(YIDataBean desBean, String seq){
        // The identity field selects bot or agent handling; frames with any other identity are
        // ignored.
        if("yibot".equals(desBean.getIdentity())){
            try {
                YIContentBean contentBean = JsonCodec.parse(desBean.getContent(), YIContentBean.class);
                // A non-zero bot status is reported to the message listener as code 111 with the
                // status in the text, and nothing is stored.
                if(contentBean.getStatus() != 0){
                    if(mYIMessageListener != null){
                        mYIMessageListener.onMessageReceived(null, new YIException(111, "yiBot return error with errorCode["+contentBean.getStatus()+"]."));
                    }
                    return;
                }
                // A reply with neither info nor clarify has nothing to show and is dropped without
                // notice.
                if(CommonUtil.isBlank(contentBean.getInfo()) & CommonUtil.isBlank(contentBean.getClarify())){
                    return;
                }
                YILogger.error("received a message from robot.");
                YIClarifyBean clarifyBean = JsonCodec.parse(contentBean.getClarify(), YIClarifyBean.class);
                // A blank info is replaced by "" before array parsing, so a clarify-only reply
                // still builds an (empty or parsed) word list.
                YIInfoBean[] infos = JsonCodec.parseArray(CommonUtil.isBlank(contentBean.getInfo())?"":contentBean.getInfo(), YIInfoBean.class);
                List<YIInfoBean> wordList = new ArrayList<YIInfoBean>();
                wordList.addAll(Arrays.asList(infos));
                YIMessageBean messageBean = new YIMessageBean();
                messageBean.setMessageId(seq);
                messageBean.setMessageDate(desBean.getTimestamp());
                messageBean.setIdentity(desBean.getIdentity());
                messageBean.setServiceId(desBean.getServiceID());
                messageBean.setUserId(desBean.getUserID());
                messageBean.setSessionId(desBean.getSessionID());
                YIImTextMessage imTextMessage = new YIImTextMessage();
                imTextMessage.setYiBotSessionRound(contentBean.getSession_round());
                imTextMessage.setQueuePriority(contentBean.getQueuePriority());
                imTextMessage.setAnswerType(contentBean.getAnswer_type());
                // Answer rate comes from the content type string, defaulting to 100 when null; a
                // non-numeric value throws NumberFormatException, which the JSONException handler
                // here does not catch.
                imTextMessage.setAnswerRate(Integer.parseInt(contentBean.getType() == null?"100":contentBean.getType()));
                // The plain word stays empty; bot content travels in the word list and the related
                // options.
                imTextMessage.setWord("");
                imTextMessage.setWordlist(wordList);
                imTextMessage.setRelatedOptions(clarifyBean);
                imTextMessage.setIsGreeting(contentBean.getIsGreeting());
                imTextMessage.setRecommendPre(contentBean.getRecommendPre());
                imTextMessage.setSearchId(contentBean.getSearch_id());
                messageBean.setMessageType("word");
                messageBean.setYIImTextMessage(imTextMessage);
                // Same unread and notification rule as createRemindMessage; without a listener the
                // insert result is ignored.
                if(mYIMessageListener != null){
                    messageBean.setUnReadMsg("1");
                    if(MessageDatabase.insertMessage(messageBean)){
                        YINewsBean yiNewBean = new YINewsBean();
                        yiNewBean.setIdentity(desBean.getIdentity());
                        yiNewBean.setMessageType("word");
                        yiNewBean.setYIImTextMessage(imTextMessage);
                        yiNewBean.setMessageId(seq);
                        yiNewBean.setMessageDate(desBean.getTimestamp());
                        yiNewBean.setServiceId(desBean.getServiceID());
                        yiNewBean.setSessionId(desBean.getSessionID());
                        mYIMessageListener.onMessageReceived(yiNewBean, null);
                    }
                }else{
                    messageBean.setUnReadMsg("0");
                    MessageDatabase.insertMessage(messageBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }else if("service".equals(desBean.getIdentity())){
            try {
                YILogger.error("received a message from customerService.");
                // Agent content is classified in order: a non-null word makes a text message; else
                // type "image" makes an image message; else type "application", or type "text"
                // with no word, makes a file message. Example: {type:"text", url, name} with no
                // word is stored as a "file".
                YIContentBean contentBean = JsonCodec.parse(desBean.getContent(), YIContentBean.class);
                if(contentBean.getWord() != null){
                    YIMessageBean messageBean = new YIMessageBean();
                    messageBean.setMessageId(seq);
                    messageBean.setMessageDate(desBean.getTimestamp());
                    messageBean.setIdentity(desBean.getIdentity());
                    messageBean.setServiceId(desBean.getServiceID());
                    messageBean.setUserId(desBean.getUserID());
                    messageBean.setSessionId(desBean.getSessionID());
                    YIImTextMessage imTextMessage = new YIImTextMessage();
                    imTextMessage.setWord(contentBean.getWord());
                    messageBean.setMessageType("word");
                    messageBean.setYIImTextMessage(imTextMessage);
                    if (mYIMessageListener != null) {
                        messageBean.setUnReadMsg("1");
                        // A failed insert returns before notifying, so the listener never hears of
                        // a message that is not stored.
                        if (!MessageDatabase.insertMessage(messageBean)) {
                            return;
                        }
                        YINewsBean yiNewBean = new YINewsBean();
                        yiNewBean.setIdentity(desBean.getIdentity());
                        yiNewBean.setYIImTextMessage(imTextMessage);
                        yiNewBean.setMessageType("word");
                        yiNewBean.setMessageId(seq);
                        yiNewBean.setMessageDate(desBean.getTimestamp());
                        yiNewBean.setServiceId(desBean.getServiceID());
                        yiNewBean.setSessionId(desBean.getSessionID());
                        mYIMessageListener.onMessageReceived(yiNewBean, null);
                    } else {
                        messageBean.setUnReadMsg("0");
                        MessageDatabase.insertMessage(messageBean);
                    }
                    
                }else if(contentBean.getWord() == null && contentBean.getType() != null && "image".equals(contentBean.getType())){
                    YIMessageBean messageBean = new YIMessageBean();
                    messageBean.setMessageId(seq);
                    messageBean.setMessageDate(desBean.getTimestamp());
                    messageBean.setIdentity(desBean.getIdentity());
                    messageBean.setServiceId(desBean.getServiceID());
                    messageBean.setUserId(desBean.getUserID());
                    messageBean.setSessionId(desBean.getSessionID());
                    // The stored type comes from the content and is always "image" in this branch.
                    messageBean.setMessageType(contentBean.getType());
                    YIImImageMessage imImageMessage = new YIImImageMessage();
                    imImageMessage.setImageUrl(contentBean.getUrl());
                    imImageMessage.setImageName(contentBean.getName());
                    imImageMessage.setImageType(contentBean.getType());
                    messageBean.setYIImImageMessage(imImageMessage);
                    if (mYIMessageListener != null) {
                        messageBean.setUnReadMsg("1");
                        if (!MessageDatabase.insertMessage(messageBean)) {
                            return;
                        }
                        YINewsBean yiNewBean = new YINewsBean();
                        yiNewBean.setIdentity(desBean.getIdentity());
                        yiNewBean.setYIImImageMessage(imImageMessage);
                        yiNewBean.setMessageType("image");
                        yiNewBean.setMessageId(seq);
                        yiNewBean.setMessageDate(desBean.getTimestamp());
                        yiNewBean.setServiceId(desBean.getServiceID());
                        yiNewBean.setSessionId(desBean.getSessionID());
                        mYIMessageListener.onMessageReceived(yiNewBean, null);
                    } else {
                        messageBean.setUnReadMsg("0");
                        MessageDatabase.insertMessage(messageBean);
                    }
                }else if ((contentBean.getWord() == null && contentBean.getType() != null && "application".equals(contentBean.getType())) 
                || ("text".equals(contentBean.getType()))) {
                    YIMessageBean messageBean = new YIMessageBean();
                    messageBean.setMessageId(seq);
                    messageBean.setMessageDate(desBean.getTimestamp());
                    messageBean.setIdentity(desBean.getIdentity());
                    messageBean.setServiceId(desBean.getServiceID());
                    messageBean.setUserId(desBean.getUserID());
                    messageBean.setSessionId(desBean.getSessionID());
                    messageBean.setMessageType("file");
                    YIImFileMessage imFileMessage = new YIImFileMessage();
                    imFileMessage.setFileUrl(contentBean.getUrl());
                    imFileMessage.setFileName(contentBean.getName());
                    // File type is fixed to "file" whether the content said "application" or
                    // "text".
                    imFileMessage.setFileType("file");
                    messageBean.setYIImFileMessage(imFileMessage);
                    if (mYIMessageListener != null) {
                        messageBean.setUnReadMsg("1");
                        if (!MessageDatabase.insertMessage(messageBean)) {
                            return;
                        }
                        YINewsBean yiNewBean = new YINewsBean();
                        yiNewBean.setIdentity(desBean.getIdentity());
                        yiNewBean.setYIImFileMessage(imFileMessage);
                        yiNewBean.setMessageType("file");
                        yiNewBean.setMessageId(seq);
                        yiNewBean.setMessageDate(desBean.getTimestamp());
                        yiNewBean.setServiceId(desBean.getServiceID());
                        yiNewBean.setSessionId(desBean.getSessionID());
                        mYIMessageListener.onMessageReceived(yiNewBean, null);
                    } else {
                        messageBean.setUnReadMsg("0");
                        MessageDatabase.insertMessage(messageBean);
                    }
                } 
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Frames are handled only when desBean or its user id is null, or the user id equals the
     * stored "userid" preference; frames for any other user are dropped silently.
     */
    protected void parseMessage(final YIReceivedBaseBean receivedBean, final YIDataBean desBean, final YIOptionData optionData) {
        if(desBean == null || desBean.getUserID() == null || desBean.getUserID().equals(AppPreferences.getInstance().getString("userid", ""))){
            // A bare "-reply" command is ignored.
            if ("-reply".equals(receivedBean.getCmd())) {
                return;
            }else if("ping-reply".equals(receivedBean.getCmd())){
                YILogger.errorUnless("===queueNumber AND sessionStatus===" +desBean.getQueueNumber()+"------"+desBean.getSessionStatus(), SdkConstants.logEnabled);
                // The timeout is removed first so it cannot fire after this reply; a reply
                // arriving after the timeout already ran is still delivered to any listener still
                // stored.
                YIConfig.handler.removeCallbacks(disReceivedcheckConnectToCustomerServiceQueueStatusReply);
                if (receivedBean.getCode() == 0) {
                    YILogger.error("checkConnectToCustomerServiceQueueStatus success.");
                   // Session status mapping: "onQueue" gives the queue number; "inService" gives
                   // code 117; "" gives code 118; any other value makes no call.
                   if("onQueue".equals(desBean.getSessionStatus()) && mYIConnectCustomerServiceQueueStatusListener != null){
                       mYIConnectCustomerServiceQueueStatusListener.onQueueStatus(desBean.getQueueNumber(), null);
                   }else if("inService".equals(desBean.getSessionStatus()) && mYIConnectCustomerServiceQueueStatusListener != null){
                       mYIConnectCustomerServiceQueueStatusListener.onQueueStatus(null, new YIException(117, "not on queue status because of it is in Service status."));
                   }else if("".equals(desBean.getSessionStatus()) && mYIConnectCustomerServiceQueueStatusListener != null){
                       mYIConnectCustomerServiceQueueStatusListener.onQueueStatus(null, new YIException(118, "not on queue status because of it is in YiBot status."));
                   }
                }else{
                    if(mYIConnectCustomerServiceQueueStatusListener != null){
                        mYIConnectCustomerServiceQueueStatusListener.onQueueStatus(null, new YIException(1, "check connect to customer service queue status error with errorCode["+receivedBean.getCode()+"]."));
                    }
                }
                // Cleared after each reply, so a check produces at most one answer from here.
                mYIConnectCustomerServiceQueueStatusListener = null;
                
            } else if ("sendMsg-reply".equals(receivedBean.getCmd())) {
                // Pending message found by sequence; it may be null if the map lacks it, and the
                // callback receives it either way.
                YIImMessage message =  messageMap.get(receivedBean.getSeq());
                if (receivedBean.getCode() == 0) {
                    YILogger.error("send a message success.");
                    if (mYIMessageStatusCallback != null) {
                        mYIMessageStatusCallback.internalDone(message, null);
                    }
                    // On success the row is marked "1" and its date replaced by the server
                    // timestamp, so stored order follows server time.
                    MessageDatabase.updateSendStatus(receivedBean.getSeq(), "1");
                    MessageDatabase.updateMessageDate(receivedBean.getSeq(), desBean.getTimestamp());
                } else {
                    MessageDatabase.updateSendStatus(receivedBean.getSeq(), "2");
                    YILogger.error("send a message failed for yibot error.");
                    if(mYIMessageStatusCallback != null){
                        mYIMessageStatusCallback.internalDone(message,  new YIException(1, "message receiver error (yibot error)"));
                    }
                }
                // The entry is removed on success and on failure, keeping the map limited to
                // messages still waiting.
                messageMap.remove(receivedBean.getSeq());
            } else if ("cancelQueue-reply".equals(receivedBean.getCmd())) {
                YIConfig.handler.removeCallbacks(disReceivedCancelQueueConnectServiceReply);
                // The callback is cleared only on success; after a failure it stays stored until
                // the next request replaces it.
                if (receivedBean.getCode() == 0 && mYICancelQueueConnectCustomerServiceCallback != null) {
                    YILogger.error("cancelQueueConnectToCustomerService success.");
                    mYICancelQueueConnectCustomerServiceCallback.internalDone(null);
                    mYICancelQueueConnectCustomerServiceCallback = null;
                }else{
                    if (mYICancelQueueConnectCustomerServiceCallback != null){
                        mYICancelQueueConnectCustomerServiceCallback.internalDone(new YIException(1, "cancel queue connect to customer service error with errorCode[" + receivedBean.getCode() + "]."));
                    }
                }
            } else if ("closeSession-reply".equals(receivedBean.getCmd())) {
                // The service state flag is cleared whenever a close reply arrives, whatever its
                // code.
                AppPreferences.getInstance().putBoolean(SdkConstants.serviceStateKey, false);
                YIConfig.handler.removeCallbacks(disReceivedCloseSessionToConnectServiceReply);
                if (receivedBean.getCode() == 0 && mYICloseSessionToCustomerServiceCallback != null) {
                    YILogger.error("closeSessionToCustomerService success.");
                    mYICloseSessionToCustomerServiceCallback.internalDone(null);
                    if(mYIConnectCustomerServiceStatusListener != null){
                        // onConnectClosed fires only on a successful close with a callback stored;
                        // no evaluation fetch is started.
                        YIServiceInfoBean infoBean = createYIServiceInfoBean(desBean, false);
                        mYIConnectCustomerServiceStatusListener.onConnectClosed(infoBean);
                    }
                    
                }
                else {
                    if(mYICloseSessionToCustomerServiceCallback != null){
                        mYICloseSessionToCustomerServiceCallback.internalDone(new YIException(1, "close session to customer service error with errorCode[" + receivedBean.getCode() + "]."));
                    }
                }
    
            } else if ("connectService-reply".equals(receivedBean.getCmd())) {
                // Logged as success and the timeout removed whatever the code; the callback always
                // gets no error, and the real code and des reach the status listener through the
                // info bean.
                YILogger.error("connectToCustomerService success.");
                YIConfig.handler.removeCallbacks(disReceivedConnectServiceReply);
                if (mYIConnectCustomerServiceCallback != null) {
                    mYIConnectCustomerServiceCallback.internalDone(null);
                    
                }
                YIServiceInfoBean infoBean = new YIServiceInfoBean();
                if(mYIConnectCustomerServiceStatusListener != null){
                    infoBean.setStatus(receivedBean.getCode());
                    infoBean.setStatusDescription(desBean.getDes());
                    mYIConnectCustomerServiceStatusListener.onConnectServiceStatus(infoBean);
                }
    
            } else if ("sendWelcome-reply".equals(receivedBean.getCmd())) {
                if(mGetWelcomeMessageForRobotCallback != null){
                    mGetWelcomeMessageForRobotCallback.internalDone(null);
                }
            }else if ("setPushSwitch-reply".equals(receivedBean.getCmd())) {
                if(mPushSwitchCallback != null){
                    mPushSwitchCallback.internalDone(null);
                }
            } else if ("connectSuccess".equals(receivedBean.getCmd())) {
                // Marks the session as served and acknowledges with "connectSuccess-reply" under
                // the same sequence.
                AppPreferences.getInstance().putBoolean(SdkConstants.serviceStateKey, true);
                YIMessage.getInstance().createAndSendMessageAck("connectSuccess-reply", receivedBean.getSeq());
                YILogger.errorUnless("===serviceId AND serviceName===" +desBean.getServiceID()+"------"+desBean.getServiceName(), SdkConstants.logEnabled);
                // Remind text falls back to the agent name; the string concatenation turns a null
                // name into "null".
                boolean isCacheSuccess = createRemindMessage(receivedBean, desBean, ""+desBean.getServiceName()+"");
                if(mYIConnectCustomerServiceStatusListener != null && isCacheSuccess){
                    //连接成功,需要获取评价
                    YIServiceInfoBean infoBean = createYIServiceInfoBean(desBean, true);
                    mYIConnectCustomerServiceStatusListener.onConnectSuccessReceived(infoBean);
                }
            } else if ("timeoutWarn".equals(receivedBean.getCmd())) {
                // Warning only: acknowledged and stored as a remind message, with no status
                // listener call.
                YIMessage.getInstance().createAndSendMessageAck("timeoutWarn-reply", receivedBean.getSeq());
                YILogger.errorUnless(""+desBean.getDes(), SdkConstants.logEnabled);
                createRemindMessage(receivedBean, desBean, "");
            } else if ("timeoutEnd".equals(receivedBean.getCmd())) {
                // Session ended by timeout: the state flag is cleared, the frame acknowledged and
                // stored, then the listener told of the close if the insert succeeded.
                AppPreferences.getInstance().putBoolean(SdkConstants.serviceStateKey, false);
                YIMessage.getInstance().createAndSendMessageAck("timeoutEnd-reply", receivedBean.getSeq());
                boolean isCacheSuccess =createRemindMessage(receivedBean, desBean, "");
                if(mYIConnectCustomerServiceStatusListener != null && isCacheSuccess){
                    //会话超时，不需要获取评价
                    YIServiceInfoBean infoBean = createYIServiceInfoBean(desBean, false);
                    mYIConnectCustomerServiceStatusListener.onConnectClosed(infoBean);
                }
                YILogger.errorUnless("==timeoutEnd=="+desBean.getDes(), SdkConstants.logEnabled);
            } else if ("timeoutDequeue".equals(receivedBean.getCmd())) {
                // Dequeue by timeout: acknowledged and stored as a remind message, with no status
                // listener call.
                YIMessage.getInstance().createAndSendMessageAck("timeoutDequeue-reply", receivedBean.getSeq());
                YILogger.errorUnless(""+desBean.getDes(), SdkConstants.logEnabled);
                createRemindMessage(receivedBean, desBean, "");
            } else if ("closeSession".equals(receivedBean.getCmd())) {
                // Session closed by the server: the state flag is cleared, the frame acknowledged
                // and stored with a fixed fallback text, then the listener told if the insert
                // succeeded.
                AppPreferences.getInstance().putBoolean(SdkConstants.serviceStateKey, false);
                YIMessage.getInstance().createAndSendMessageAck("closeSession-reply", receivedBean.getSeq());
                YILogger.errorUnless("==closeSession==", SdkConstants.logEnabled);
                boolean isCacheSuccess =createRemindMessage(receivedBean, desBean, "\u5ba2\u670d\u5df2\u7ed3\u675f\u672c\u6b21\u4f1a\u8bdd,\u5982\u9700\u7ee7\u7eed\u54a8\u8be2,\u8bf7\u91cd\u65b0\u8054\u7cfb\u5ba2\u670d");
                if(mYIConnectCustomerServiceStatusListener != null && isCacheSuccess){
                    //会话关闭，不需要获取评价
                    YIServiceInfoBean infoBean = createYIServiceInfoBean(desBean, false);
                    mYIConnectCustomerServiceStatusListener.onConnectClosed(infoBean);
                }
            } else if ("connectRequest".equals(receivedBean.getCmd())) {
                // The server asks the client to connect; the listener gets a config with queue
                // priority 0, and no acknowledgement is sent for this command.
                if(mConnectToCustomerServiceRequestListener != null){
                    YICustomerServiceConfig config = new YICustomerServiceConfig();
                    config.setQueuePriority(0);
                    mConnectToCustomerServiceRequestListener.onConnectToCustomerServiceRequest(config);
                }
            } else if ("changeSuccess".equals(receivedBean.getCmd())) {
                // Transfer to an agent: acknowledged, then stored as a remind message whose
                // fallback is a fixed prefix followed by the agent name.
                YIMessage.getInstance().createAndSendMessageAck("changeSuccess-reply", receivedBean.getSeq());
                YILogger.errorUnless("==changeSuccess==\u5df2\u4e3a\u60a8\u8f6c\u63a5\u4eba\u5de5\u5ba2\u670d"+desBean.getServiceName(), SdkConstants.logEnabled);
                createRemindMessage(receivedBean, desBean, "\u5df2\u4e3a\u60a8\u8f6c\u63a5\u4eba\u5de5\u5ba2\u670d"+desBean.getServiceName());
            }else if("option".equals(receivedBean.getCmd())){
                YIMessage.getInstance().createAndSendMessageAck("option-reply", receivedBean.getSeq());
                // Switch on a String; a null event throws NullPointerException, which nothing here
                // catches.
                switch (desBean.getEvent()) {
                case "requireComment":
                    if(mYIConnectCustomerServiceStatusListener != null){
                        // The session id from the innermost option layer replaces the data bean's
                        // before the info bean is built.
                        desBean.setSessionID(optionData.getSessionID());
                        //不需要重新获取评价
                        YIServiceInfoBean infoBean = createYIServiceInfoBean(desBean, false);
                        mYIConnectCustomerServiceStatusListener.onRequireComment(infoBean);
                    }
                    break;
                case "revokeMsg":
                    // Revoking clears the stored text of the message with the given sequence; the
                    // listener is told only when the clear reports success.
                    boolean flag = MessageDatabase.clearMessageText(desBean.getRevokeMsgSeq());
                    if(flag &&mYIRevokeMessageNotifyListener != null){
                        mYIRevokeMessageNotifyListener.done(desBean.getRevokeMsgSeq(), null);
                    }
                    break;
                default:
                    break;
                }
            }else if("sendMsg".equals(receivedBean.getCmd())){
                // The acknowledgement is sent before decoding, so it goes out even when the
                // content later fails to parse or is dropped.
                YIMessage.getInstance().createAndSendMessageAck("sendMsg-reply", receivedBean.getSeq());
                deCodeData(desBean, receivedBean.getSeq());
            }
        }
    }

}
