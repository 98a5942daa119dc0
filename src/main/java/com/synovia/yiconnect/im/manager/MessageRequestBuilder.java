/*
 * Builds the JSON command strings sent over the IM socket and stores the user's outgoing messages
 * in the local store. Most requests share one envelope: cmd, seq and token at the top, and a data
 * object holding identity "user", userID, channel "android" and a routing tag. The token, userid
 * and routing values are read from the AppPreferences singleton on each call, so changes made
 * there show up in the next request. The send methods do not return the payload: they insert the
 * local record through MessageDatabase and pass the JSON to a StringCallback, and media sends wait
 * for an upload first. History sync fetches records over HTTP and replays each one through
 * YIClient.parseMessage on YIConfig.handler.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.com.json.codec.JsonCodec;
import com.synovia.yiconnect.im.api.ImApi;
import com.synovia.yiconnect.im.bean.YICustomerServiceConfig;
import com.synovia.yiconnect.im.bean.YIDataBean;
import com.synovia.yiconnect.im.bean.YIImageInfoBean;
import com.synovia.yiconnect.im.bean.YIMessageBean;
import com.synovia.yiconnect.im.bean.YINewsBean;
import com.synovia.yiconnect.im.bean.YIReceivedBaseBean;
import com.synovia.yiconnect.im.common.AppPreferences;
import com.synovia.yiconnect.im.common.CommonUtil;
import com.synovia.yiconnect.im.common.SdkConstants;
import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.common.YILogger;
import com.synovia.yiconnect.im.message.YIImImageMessage;
import com.synovia.yiconnect.im.message.YIImLocationMessage;
import com.synovia.yiconnect.im.message.YIImTextMessage;
import com.synovia.yiconnect.im.message.YIImVideoMessage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : 用来构建各种socket请求json字符串
 */

public class MessageRequestBuilder {
    /**
     * Announces the user on the socket. Its seq comes from CommonUtil.generateSeq rather than a
     * message id. The tag is the stored routing value, or 1 if none is saved. A JSONException is
     * only printed, so the string returned can lack the fields that come after the failing put.
     */
    protected static String buildWelcomeRequest() {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("cmd", "sendWelcome");
            jsonObject.put("seq", CommonUtil.generateSeq());
            jsonObject.put("token", AppPreferences.getInstance().getString("sdk_token", ""));
            data.put("identity", "user");
            data.put("userID", AppPreferences.getInstance().getString("userid", ""));
            data.put("channel", "android");
            data.put("tag", AppPreferences.getInstance().getInt("routing", 1));
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Unlike the other builders, the tag here is the pingInterval argument rather than the stored
     * routing value. The ping also carries a timestamp and the device token saved under
     * SdkConstants.deviceTokenKey, which is empty if none is stored.
     */
    protected static String buildPingRequest(int pingInterval) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("cmd", "ping");
            jsonObject.put("seq", CommonUtil.generateSeq());
            jsonObject.put("token", AppPreferences.getInstance().getString("sdk_token", ""));
            data.put("identity", "user");
            data.put("userID", AppPreferences.getInstance().getString("userid", ""));
            data.put("timestamp", CommonUtil.currentTimestamp());
            data.put("channel", "android");
            data.put("tag", pingInterval);
            data.put("deviceToken", AppPreferences.getInstance().getString(SdkConstants.deviceTokenKey, ""));
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * A null config is allowed: appointServiceID and extends are left out and queuePriority is
     * sent as 0. Once a config is given, extends is always sent, and each part is an empty string
     * when its sub-config is missing.
     */
    protected static String buildConnectServiceRequest(YICustomerServiceConfig config){
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject extendsdata = new JSONObject();
        try {
            jsonObject.put("cmd", "connectService");
            jsonObject.put("seq", CommonUtil.generateSeq());
            jsonObject.put("token", AppPreferences.getInstance().getString("sdk_token", ""));

            // The product and customer extends strings are parsed as JSON text. If that text is
            // not valid JSON, the JSONException skips every later put, so the request goes out
            // with cmd, seq and token but no data object.
            extendsdata.put("product", (null != config && null != config.getProductInfoConfig())? new JSONObject(config.getProductInfoConfig().getpExtends()):"");
            extendsdata.put("customer", (null != config && null != config.getYICustomerInfoConfig()) ? new JSONObject(config.getYICustomerInfoConfig().getcExtends()):"");

            data.put("identity", "user");
            data.put("timestamp", CommonUtil.currentTimestamp());
            data.put("channel", "android");
            // The appointed service ID is sent only when one is set, so the server sees no key at
            // all rather than a null value.
            if(null != config && null != config.getAppointCustomerServiceID()){
                data.put("appointServiceID" , config.getAppointCustomerServiceID());
            }
            data.put("queuePriority", (null != config) ? config.getQueuePriority(): 0);
            if(null != config){
                data.put("extends" , extendsdata);
            }
            data.put("tag", AppPreferences.getInstance().getInt("routing", 1));
            data.put("userID", AppPreferences.getInstance().getString("userid", ""));


            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Wraps the draft text twice: it goes in data.data.word, with event "sendMsgPreview" under the
     * "option" command. So one cmd can carry different events that are told apart by the inner
     * event field.
     */
    protected static String buildPreviewRequest(String word) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            jsonObject.put("cmd", "option");
            jsonObject.put("seq", CommonUtil.generateSeq());
            jsonObject.put("token", AppPreferences.getInstance().getString("sdk_token", ""));
            content.put("word", word);
            data.put("identity", "user");
            data.put("event", "sendMsgPreview");
            data.put("userID", AppPreferences.getInstance().getString("userid", ""));
            data.put("channel", "android");
            data.put("tag", AppPreferences.getInstance().getInt("routing", 1));
            data.put("data", content);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Acknowledges a command the server pushed by sending back its own cmd and seq. The data is
     * empty, code is 0 and msg is "success". No token or user fields are added, so the reply links
     * to the request only through the echoed seq.
     */
    protected static String buildResponse(String cmd, String seq) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("seq", seq);
            jsonObject.put("cmd", cmd);
            jsonObject.put("data", data);
            jsonObject.put("code", 0);
            jsonObject.put("msg", "success");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Public, unlike the other builders. It sends the push flag as a JSON boolean in data.isOpen,
     * alongside the same user, timestamp and routing fields as the other requests.
     */
    public static String buildSetPushSwitchRequest(boolean isOpen) {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("cmd", "setPushSwitch");
            jsonObject.put("seq", CommonUtil.generateSeq());
            jsonObject.put("token", AppPreferences.getInstance().getString("sdk_token", ""));
            data.put("identity", "user");
            data.put("userID", AppPreferences.getInstance().getString("userid", ""));
            data.put("timestamp", CommonUtil.currentTimestamp());
            data.put("channel", "android");
            data.put("tag", AppPreferences.getInstance().getInt("routing", 1));
            data.put("isOpen",isOpen);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Pulls history newer than the stored latest message. With no stored message there is no start
     * time, so nothing is fetched and the callback is never invoked. A JSON parse failure is
     * reported to the callback; a malformed URL is only printed.
     */
    protected static void synchronizeMessageFromRemote(final YISyncMessageFromRemoteCallback callback) {
        // Passes false, while getPendingNews passes true. Element 0 of this list supplies the
        // start time for the sync.
        final ArrayList<YINewsBean> news = MessageDatabase.getLatestNews(false);

        if (news.size() > 0) {
            // Sent as the record limit of one sync request.
            int limit = 10000;
            // The stored message date goes through Long.valueOf and back to a string, so the URL
            // carries it as decimal integer text.
            String url = ImApi.buildMessageLogUrl(String.valueOf(Long.valueOf(news.get(0).getMessageDate())), limit);
            try {
                String responseStr = CommonUtil.httpGet(url);
                // The response is wrapped twice: the outer bean holds code and a data string, that
                // data is itself a bean, and the inner bean's data holds the array of records.
                YIReceivedBaseBean responseBean = JsonCodec.parseObject(responseStr, YIReceivedBaseBean.class);
                YIReceivedBaseBean res = JsonCodec.parseObject(responseBean.getData(), YIReceivedBaseBean.class);
                // Any code other than 0 is reported to the callback as error 110, which includes
                // the server's code, and no records are read.
                if (responseBean.getCode() != 0) {
                    YILogger.errorUnless("===synchronizeMessageFromRemote>>nook====" + responseStr, SdkConstants.logEnabled);
                    callback.internalDone(null, new YIException(110, "synchronize message from remote error with errorCode[" + responseBean.getCode() + "]."));
                } else {
                    YILogger.errorUnless("==synchronizeMessageFromRemote>>ok==" + responseStr, SdkConstants.logEnabled);
                    // The records are read before success is reported, so a parse failure is
                    // reported once. Success still comes before the records are dispatched, so the
                    // caller learns of completion before any synced message is parsed.
                    final YIDataBean[] beans = JsonCodec.parseArray(res.getData(), YIDataBean.class);
                    callback.internalDone(null);
                    // Walks the array from its last element to its first. For a 3-record response,
                    // indexes 2, 1 and 0 are posted in that order, so parseMessage receives the
                    // records in reverse of how the server listed them.
                    for (int index = beans.length - 1; index >= 0; index--) {
                        // parseMessage gets a fresh envelope bean holding only the record's cmd
                        // and seq, plus the record itself.
                        YIReceivedBaseBean receivedBean = new YIReceivedBaseBean();
                        receivedBean.setCmd(beans[index].getCmd());
                        receivedBean.setSeq(beans[index].getSeq());
                        // The anonymous Runnable can only capture effectively final locals, so the
                        // loop index is copied before posting.
                        final int finalIndex = index;
                        // Each record is posted on its own to the handler, so parsing runs later
                        // on the handler's thread and in posting order, after this method has
                        // returned.
                        YIConfig.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                YIClient.getInstance().parseMessage(receivedBean, beans[finalIndex], null);
                            }
                        });
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
                // If the IOException has no cause, the logged text and the error message read
                // "null" in that spot.
                YILogger.errorUnless("===synchronizeMessageFromRemote>>networkError====" + e.getCause(), SdkConstants.logEnabled);
                callback.internalDone(null, new YIException(110, "synchronize message from remote error with with network" + e.getCause() + "."));
            } catch (JSONException e) {
                e.printStackTrace();
                callback.internalDone(null, new YIException(110, "synchronize message from remote error with invalid response."));
            }
        } else {
            YILogger.error("==no startTime for requestGetForMessage(startTime)==");
        }
    }

    /**
     * A message that already has a URL and no raw data is sent as-is. Anything else is uploaded
     * first, and the sendMsg payload is built only in the upload callback. The local record below
     * is inserted right away, with send status "0" for a message sent as-is and "1" otherwise.
     */
    protected static void sendImageMessage(final YIImImageMessage message, final StringCallback callback) {
        if (message.getImageUrl() != null && message.getImageData() == null) {
            sendImageContent(message, callback);
        } else {
            ImApi.uploadMedia(message.getImageData(), message, new ImageInfoCallback() {
                @Override
                public void onImageInfo(YIImageInfoBean infoBean, YIException e) {
                    if (e == null) {
                        // While SdkConstants.isReconnecting is set, the relative URL from the
                        // upload is joined to SdkConstants.serverUrl. Otherwise the upload key is
                        // appended to the fixed media base address.
                        String url = SdkConstants.isReconnecting
                                ? (SdkConstants.serverUrl + infoBean.getUrl())
                                : ("https://test-cdn.media.example/" + infoBean.getKey());
                        message.setImageUrl(url);
                        message.setImageSize(infoBean.getSize());
                        message.setImageWidth(infoBean.getW());
                        message.setImageHigh(infoBean.getH());
                        // The sendMsg payload is handed to the callback before the local row is
                        // marked as sent with status "0".
                        sendImageContent(message, callback);
                        MessageDatabase.updateImageMessage(message.getMessageId(), message, "0");
                    } else {
                        // On upload failure the row is marked "2" and the callback receives error
                        // 109 with no payload.
                        MessageDatabase.updateImageMessage(message.getMessageId(), message, "2");
                        callback.internalDone(null, new YIException(109, "send image message failed."));
                    }
                }
            });
        }

        YIMessageBean messageBean = new YIMessageBean();
        messageBean.setIdentity("user");
        messageBean.setMessageType("image");
        // Uses the same test as the branch above: "0" when the message was sent as-is, "1" when it
        // is still waiting for an upload.
        messageBean.setSendStatus(message.getImageUrl() != null && message.getImageData() == null ? "0" : "1");
        messageBean.setUnReadMsg("1");
        messageBean.setMessageDate(CommonUtil.currentTimestamp());
        messageBean.setMessageId(message.getMessageId());
        messageBean.setUserId(AppPreferences.getInstance().getString("userid", ""));

        // When caching is off, raw image bytes are swapped for an empty string before the message
        // is stored, so the bytes are not persisted. The upload already received the byte array as
        // its argument, so clearing the field here does not take it away from the upload.
        if (message.getImageData() instanceof byte[])
            if (!SdkConstants.isCacheEnabled)
                message.setImageData("");
        messageBean.setYIImImageMessage(message);
        MessageDatabase.insertMessage(messageBean);
    }

    /**
     * Builds the payload, stores the record as sent ("0") and only then gives the callback the
     * JSON. The database row exists before the caller sends anything.
     */
    protected static void sendLocationMessage(YIImLocationMessage message, StringCallback callback) {
        String messageString;
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            jsonObject.put("cmd", "sendMsg");
            // The seq is the message id rather than a generated number. Other sendMsg payloads
            // built here, such as text, image and video, do the same.
            jsonObject.put("seq", message.getMessageId());
            jsonObject.put("token", AppPreferences.getInstance().getString("sdk_token", ""));
            data.put("identity", "user");
            data.put("userID", AppPreferences.getInstance().getString("userid", ""));
            // Labels come from the preference under SdkConstants.labelsKey, and "android" is used
            // when none is stored.
            data.put("labels", AppPreferences.getInstance().getString(SdkConstants.labelsKey,"android"));
            content.put("type", "map");
            // The coordinate is longitude first: longitude 10.5 and latitude 20.25 give
            // "10.5,20.25". The map type goes in coordType.
            content.put("coord", message.getLongitude() + "," + message.getLatitude());
            content.put("coordType", message.getMapType());
            data.put("content", content);
            data.put("timestamp", CommonUtil.currentTimestamp());
            data.put("channel", "android");
            data.put("tag", AppPreferences.getInstance().getInt("routing", 1));
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageString = jsonObject.toString();

        YIMessageBean messageBean = new YIMessageBean();
        messageBean.setMessageId(message.getMessageId());
        messageBean.setIdentity("user");
        messageBean.setUserId(AppPreferences.getInstance().getString("userid", ""));
        messageBean.setMessageType("location");
        messageBean.setUnReadMsg("1");
        messageBean.setMessageDate(CommonUtil.currentTimestamp());
        messageBean.setYIImLocationMessage(message);
        messageBean.setSendStatus("0");
        MessageDatabase.insertMessage(messageBean);

        callback.internalDone(messageString, null);
    }

    protected static void sendTextMessage(YIImTextMessage message, StringCallback callback) {
        // The limit is on encoded bytes in the platform default charset, which is UTF-8 on
        // Android, not on characters. 1000 ASCII letters pass, but 400 CJK characters take 1200
        // bytes and are rejected. A rejected message gets error 105 and nothing is stored.
        if (message.getWord().getBytes().length > 1000) {
            callback.internalDone(null, new YIException(105, "Message length is greater than 1000 bytes."));
            return;
        }
        String messageString;
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            jsonObject.put("cmd", "sendMsg");
            jsonObject.put("seq", message.getMessageId());
            jsonObject.put("token", AppPreferences.getInstance().getString("sdk_token", ""));
            data.put("identity", "user");
            data.put("userID", AppPreferences.getInstance().getString("userid", ""));
            data.put("labels", AppPreferences.getInstance().getString(SdkConstants.labelsKey,"android"));
            content.put("word", message.getWord());
            data.put("content", content);
            data.put("timestamp", CommonUtil.currentTimestamp());
            data.put("channel", "android");
            data.put("tag", AppPreferences.getInstance().getInt("routing", 1));
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageString = jsonObject.toString();

        YIMessageBean messageBean = new YIMessageBean();
        messageBean.setMessageId(message.getMessageId());
        messageBean.setIdentity("user");
        messageBean.setUserId(AppPreferences.getInstance().getString("userid", ""));
        // Text records are stored with message type "word", the same key the payload uses for its
        // text.
        messageBean.setMessageType("word");
        messageBean.setUnReadMsg("1");
        messageBean.setMessageDate(CommonUtil.currentTimestamp());
        messageBean.setYIImTextMessage(message);
        messageBean.setSendStatus("0");
        MessageDatabase.insertMessage(messageBean);

        callback.internalDone(messageString, null);
    }

    protected static void sendVideoMessage(final YIImVideoMessage message, final StringCallback callback) {
        // Follows the same send-as-is or upload-first choice as sendImageMessage: a message with a
        // URL and no raw data is sent right away.
        if (message.getVideoUrl() != null && message.getVideoData() == null) {
            sendVideoContent(message, callback);
        } else {
            ImApi.uploadMedia(message.getVideoData(), message, new ImageInfoCallback() {
                @Override
                public void onImageInfo(YIImageInfoBean infoBean, YIException e) {
                    if (e == null) {
                        // The URL is chosen the same way as for images. Only the URL and size are
                        // copied from the upload result; no width or height is set for video.
                        String url = SdkConstants.isReconnecting
                                ? (SdkConstants.serverUrl + infoBean.getUrl())
                                : ("https://test-cdn.media.example/" + infoBean.getKey());

                        message.setVideoUrl(url);
                        message.setVideoSize(infoBean.getSize());
                        sendVideoContent(message, callback);
                        MessageDatabase.updateVideoMessage(message.getMessageId(), message, "0");
                    } else {
                        // Failure marks the row "2" and reports error 109 to the callback.
                        MessageDatabase.updateVideoMessage(message.getMessageId(), message, "2");
                        callback.internalDone(null, new YIException(109, "send image message failed."));
                    }
                }
            });
        }

        YIMessageBean messageBean = new YIMessageBean();
        messageBean.setIdentity("user");
        messageBean.setMessageType("video");
        // The status is "0" for a message sent as-is and "1" when it is waiting for an upload. The
        // upload callback later updates the row to "0" or "2".
        messageBean.setSendStatus(message.getVideoUrl() != null && message.getVideoData() == null ? "0" : "1");
        messageBean.setUnReadMsg("1");
        messageBean.setMessageDate(CommonUtil.currentTimestamp());
        messageBean.setMessageId(message.getMessageId());
        messageBean.setUserId(AppPreferences.getInstance().getString("userid", ""));

        // Raw video bytes are replaced with an empty string before storage unless
        // SdkConstants.isCacheEnabled is set.
        if (message.getVideoData() instanceof byte[])
            if (!SdkConstants.isCacheEnabled)
                message.setVideoData("");
        messageBean.setYIImVideoMessage(message);
        MessageDatabase.insertMessage(messageBean);
    }

    /**
     * Ends the current session with the standard envelope. The token is added last, which makes no
     * difference because a JSON object's keys carry no order.
     */
    protected static String buildCloseSessionRequest() {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("seq", CommonUtil.generateSeq());
            jsonObject.put("cmd", "closeSession");
            data.put("identity", "user");
            data.put("userID", AppPreferences.getInstance().getString("userid", ""));
            data.put("timestamp", CommonUtil.currentTimestamp());
            data.put("tag", AppPreferences.getInstance().getInt("routing", 1));
            data.put("channel", "android");
            jsonObject.put("data", data);
            jsonObject.put("token", AppPreferences.getInstance().getString("sdk_token", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Uses the same news query as the sync start point but with the flag set to true. The list is
     * returned unchanged from MessageDatabase.
     */
    protected static ArrayList<YINewsBean> getPendingNews() {
        return MessageDatabase.getLatestNews(true);
    }

    /**
     * Only builds the image sendMsg payload and hands it to the callback; it never writes to the
     * database. It runs both on the send-as-is path and from the upload callback, so the URL must
     * already be set on the message.
     */
    private static void sendImageContent(YIImImageMessage message ,StringCallback callback) {
        String messageString;
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            jsonObject.put("cmd", "sendMsg");
            jsonObject.put("seq", message.getMessageId());
            jsonObject.put("token", AppPreferences.getInstance().getString("sdk_token", ""));
            data.put("identity", "user");
            data.put("userID", AppPreferences.getInstance().getString("userid", ""));
            data.put("labels", AppPreferences.getInstance().getString(SdkConstants.labelsKey,"android"));
            // The content carries the image's URL, type and name. Size and dimensions are saved
            // locally but are not sent in this payload.
            content.put("url", message.getImageUrl());
            content.put("type", message.getImageType());
            content.put("name", message.getImageName());
            data.put("content", content);
            data.put("timestamp", CommonUtil.currentTimestamp());
            data.put("channel", "android");
            data.put("tag", AppPreferences.getInstance().getInt("routing", 1));
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageString = jsonObject.toString();

        callback.internalDone(messageString, null);
    }

    /**
     * Video counterpart of sendImageContent. It does not write to the database and expects the
     * video URL to be set before it is called.
     */
    private static void sendVideoContent(YIImVideoMessage message ,StringCallback callback) {
        String messageString;
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        JSONObject content = new JSONObject();
        try {
            jsonObject.put("cmd", "sendMsg");
            jsonObject.put("seq", message.getMessageId());
            jsonObject.put("token", AppPreferences.getInstance().getString("sdk_token", ""));
            data.put("identity", "user");
            data.put("userID", AppPreferences.getInstance().getString("userid", ""));
            data.put("labels", AppPreferences.getInstance().getString(SdkConstants.labelsKey,"android"));
            content.put("url", message.getVideoUrl());
            // The content type is always "mp4", whatever the video's actual format.
            content.put("type", "mp4");
            content.put("name", message.getVideoName());
            data.put("content", content);
            data.put("timestamp", CommonUtil.currentTimestamp());
            data.put("channel", "android");
            data.put("tag", AppPreferences.getInstance().getInt("routing", 1));
            jsonObject.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        messageString = jsonObject.toString();

        callback.internalDone(messageString, null);
    }

    /**
     * Asks to leave the service queue, using the standard envelope with a generated seq and the
     * stored routing tag. Like the other builders, a JSONException is printed and the partial
     * object is still returned.
     */
    protected static String buildCancelQueueRequest(){
        JSONObject jsonObject=new JSONObject();
        JSONObject data=new JSONObject();
        try {
            jsonObject.put("cmd","cancelQueue");
            jsonObject.put("seq",CommonUtil.generateSeq());
            jsonObject.put("token",AppPreferences.getInstance().getString("sdk_token",""));
            data.put("identity","user");
            data.put("userID",AppPreferences.getInstance().getString("userid",""));
            data.put("timestamp",CommonUtil.currentTimestamp());
            data.put("channel","android");
            data.put("tag",AppPreferences.getInstance().getInt("routing",1));
            jsonObject.put("data",data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
