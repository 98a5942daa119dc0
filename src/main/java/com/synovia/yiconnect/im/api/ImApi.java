/*
 * Client for the IM SDK's HTTP backend. Most calls put the stored "sdk_token" preference into a
 * query map, pass it to CommonUtil.buildUrl with SdkConstants.serverUrl plus an endpoint path, and
 * run the request on the shared cached thread pool. A reply is parsed into YIReceivedBaseBean,
 * where code 0 means success and the bean's data string is decoded further. Other codes and
 * IOExceptions reach the caller's callback as a YIException with a number fixed per endpoint,
 * while JSONExceptions are only printed and the callback is not invoked. fetchConfigs runs on the
 * calling thread and reschedules itself through retryFetchConfigs, while uploadMedia fetches an
 * upload token before handing data to a lazily built UploadManager.
 */
package com.synovia.yiconnect.im.api;

import com.synovia.yiconnect.com.json.codec.JsonCodec;
import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.synovia.yiconnect.im.bean.YIBotEvaluation;
import com.synovia.yiconnect.im.bean.YIBusinessEntranceBean;
import com.synovia.yiconnect.im.bean.YIContentBean;
import com.synovia.yiconnect.im.bean.YIDataBean;
import com.synovia.yiconnect.im.bean.YIEvaluation;
import com.synovia.yiconnect.im.bean.YIImageInfoBean;
import com.synovia.yiconnect.im.bean.YIInfoBean;
import com.synovia.yiconnect.im.bean.YILeaveMessageBean;
import com.synovia.yiconnect.im.bean.YILeaveMessageConfig;
import com.synovia.yiconnect.im.bean.YINewsBean;
import com.synovia.yiconnect.im.bean.YIReceivedBaseBean;
import com.synovia.yiconnect.im.bean.YIServiceInfoBean;
import com.synovia.yiconnect.im.bean.YIUploadTokenBean;
import com.synovia.yiconnect.im.common.YIException;
import com.synovia.yiconnect.im.common.SdkConstants;
import com.synovia.yiconnect.im.common.YILogger;
import com.synovia.yiconnect.im.common.AppPreferences;
import com.synovia.yiconnect.im.common.CommonUtil;
import com.synovia.yiconnect.im.manager.EvaluationCallback;
import com.synovia.yiconnect.im.manager.YICommandCallBack;
import com.synovia.yiconnect.im.manager.YIGetLeaveMessageConfigCallBack;
import com.synovia.yiconnect.im.manager.ImageInfoCallback;
import com.synovia.yiconnect.im.message.YIImFileMessage;
import com.synovia.yiconnect.im.message.YIImImageMessage;
import com.synovia.yiconnect.im.message.YIImMessage;
import com.synovia.yiconnect.im.message.YIImTextMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the class is used without instances and all shared state lives in the
 * static fields.
 */
public class ImApi {
    /**
     * Built on first use by getUploadManager and reused for every later upload.
     */
    private static UploadManager uploadManager;

    /**
     * Registers the user id with the backend. The JSON body is built on the caller's thread and
     * the POST runs on the pool. The reply is only logged and there is no callback, so callers
     * cannot learn whether sign-up succeeded.
     */
    public static void signUp(final String uid) {
        final JSONObject params = new JSONObject();
        try {
            params.put("channel", "android");
            params.put("version", "1.1");
            params.put("userID", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> urlExParams = new HashMap<>();
                // When no token has been stored, the literal default "error" is sent as the token,
                // so the request still goes out.
                urlExParams.put("token", AppPreferences.getInstance().getString("sdk_token", "error"));
                try {
                    // Passes no key and false to buildUrl, unlike buildMessageLogUrl, which passes
                    // the client key and true.
                    String urlStr = CommonUtil.buildUrl(SdkConstants.serverUrl + "/api/v1/sdk/signup", null, urlExParams, false);
                    String s = CommonUtil.httpPost(urlStr, params);
                    YILogger.error("===/api/v1/sdk/signup>>ok==" + s);

                } catch (IOException e) {
                    e.printStackTrace();
                    YILogger.errorUnless("===/api/v1/sdk/signup>>networkError====" + e.getCause(), SdkConstants.logEnabled);


                }
            }
        });
    }

    /**
     * Fetches the business tag list with a GET and, on code 0, decodes the data string as a list
     * of YIBusinessEntranceBean. A non-zero code or a network failure delivers null beans with
     * error 116.
     */
    static void getBusinessEntrances(final YIGetBusinessEntranceCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> urlExParams = new HashMap<>();
                urlExParams.put("token", AppPreferences.getInstance().getString("sdk_token", "error"));
                try {
                    String getConfigResult = CommonUtil.httpGet(CommonUtil.buildUrl(SdkConstants.serverUrl + "/api/v1/sdk/businessTags", null, urlExParams, false));
                    YIReceivedBaseBean baseBean = JsonCodec.parse(getConfigResult, YIReceivedBaseBean.class);
                    // Only a code of exactly 0 counts as success; any other value, including a
                    // positive one, takes the error branch.
                    if (baseBean.getCode() == 0) {
                        YILogger.errorUnless("===/api/v1/sdk/businessTags>>ok====" + getConfigResult, SdkConstants.logEnabled);
                        List<YIBusinessEntranceBean> beans = JsonCodec.parseCollection(baseBean.getData(), ArrayList.class, YIBusinessEntranceBean.class);
                        callback.internalDone(beans, null);
                    } else {
                        YILogger.errorUnless("===/api/v1/sdk/businessTags>>nook====" + getConfigResult, SdkConstants.logEnabled);
                        callback.internalDone(null, new YIException(116, "get leave message config error with errorCode[" + baseBean.getCode() + "]."));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    YILogger.errorUnless("===/api/v1/sdk/businessTags>>networkError====" + e.getCause(), SdkConstants.logEnabled);
                    callback.internalDone(null, new YIException(116, "get leave message config error with network" + e.getCause() + "."));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Same flow as getBusinessEntrances, but it adds module=leaveWord to the query and decodes the
     * data as YILeaveMessageConfig entries. Errors also use number 116, so the two calls cannot be
     * told apart by code alone.
     */
    static void getLeaveMessageConfigs(final YIGetLeaveMessageConfigCallBack callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> urlExParams = new HashMap<>();
                urlExParams.put("token", AppPreferences.getInstance().getString("sdk_token", "error"));
                urlExParams.put("module", "leaveWord");
                try {
                    String getConfigResult = CommonUtil.httpGet(CommonUtil.buildUrl(SdkConstants.serverUrl + "/api/v1/sdk/extendFileds", null, urlExParams, false));
                    YIReceivedBaseBean baseBean = JsonCodec.parse(getConfigResult, YIReceivedBaseBean.class);
                    if (baseBean.getCode() == 0) {
                        YILogger.errorUnless("===/api/v1/sdk/extendFileds>>ok====" + getConfigResult, SdkConstants.logEnabled);
                        List<YILeaveMessageConfig> beans = JsonCodec.parseCollection(baseBean.getData(), ArrayList.class, YILeaveMessageConfig.class);
                        callBack.internalDone(beans, null);
                    } else {
                        YILogger.errorUnless("===/api/v1/sdk/extendFileds>>nook====" + getConfigResult, SdkConstants.logEnabled);
                        callBack.internalDone(null, new YIException(116, "get leave message config error with errorCode[" + baseBean.getCode() + "]."));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    YILogger.errorUnless("===/api/v1/sdk/extendFileds>>networkError====" + e.getCause(), SdkConstants.logEnabled);
                    callBack.internalDone(null, new YIException(116, "get leave message config error with network" + e.getCause() + "."));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Posts a service rating. The body is built once on the caller's thread, so later changes to
     * serviceInfoBean do not alter what is sent. The same bean is handed back to the callback on
     * success and on error 102.
     */
    static void submitEvaluations(final YIServiceInfoBean serviceInfoBean, final YISubmitForEvaluationsCallback callBack) {
        final JSONObject params = new JSONObject();
        JSONArray tags = new JSONArray();
        try {
            // evaluationTagList is added only when the tag list is non-null; an empty list still
            // produces an empty JSON array.
            if (serviceInfoBean.getSelectedEvaluationTags() != null) {

                for (String s : serviceInfoBean.getSelectedEvaluationTags()) {
                    tags.put(s);
                }
                params.put("evaluationTagList", tags);
            }
            // The user id comes from the stored "userid" preference and is an empty string if none
            // was saved.
            params.put("userID", AppPreferences.getInstance().getString("userid", ""));
            params.put("serviceID", serviceInfoBean.getServiceID());
            params.put("sessionID", serviceInfoBean.getSessionID());
            params.put("evaluation", serviceInfoBean.getServiceEvaluation());
            // Empty evaluation content is sent as an empty string rather than left out or sent as
            // null.
            params.put("evaluationText", CommonUtil.isEmpty(serviceInfoBean.getEvaluationContent()) ? "" : serviceInfoBean.getEvaluationContent());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> urlExParams = new HashMap<>();
                urlExParams.put("token", AppPreferences.getInstance().getString("sdk_token", "error"));
                try {
                    String urlStr = CommonUtil.buildUrl(SdkConstants.serverUrl + "/api/v1/sdk/evaluations", null, urlExParams, false);
                    String getConfigResult = CommonUtil.httpPost(urlStr, params);
                    YIReceivedBaseBean baseBean = JsonCodec.parse(getConfigResult, YIReceivedBaseBean.class);
                    if (baseBean.getCode() == 0) {
                        YILogger.errorUnless("===/api/v1/sdk/evaluations>>ok====" + getConfigResult, SdkConstants.logEnabled);
                        callBack.internalDone(serviceInfoBean, null);
                    } else {
                        // Unlike the success log, the failure log records only the numeric code
                        // and not the whole reply.
                        YILogger.errorUnless("===/api/v1/sdk/evaluations>>nook====" + baseBean.getCode(), SdkConstants.logEnabled);
                        callBack.internalDone(serviceInfoBean, new YIException(102, "submit for evaluations error with errorCode[" + baseBean.getCode() + "]."));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    YILogger.errorUnless("===/api/v1/sdk/evaluations>>networkError====" + e.getCause(), SdkConstants.logEnabled);
                    callBack.internalDone(serviceInfoBean, new YIException(102, "submit for evaluations error with network" + e.getCause() + "."));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });

    }

    /**
     * Sends feedback on a bot answer. Ids and questions from the bot message's word list are each
     * accumulated into one string, and the search id, session, tag, evaluation type and user
     * message are added to the body. The result reaches the callback as null or a YIException
     * numbered 112.
     */
    static void submitYiBotEvaluation(final YIBotEvaluation yiBotEvaluation, final YISubmitForYiBotEvaluationsCallback callback) {
        final JSONObject params = new JSONObject();

        StringBuilder docid = new StringBuilder();
        StringBuilder question = new StringBuilder();
        final String split = "";
        String idSplit = split;
        String questionSplit = split;
        // idSplit and questionSplit start as split and are reset to split after each entry, so
        // every entry, including the first, is preceded by split.
        for (YIInfoBean yiInfoBean : yiBotEvaluation.getYIImTextMessage().getWordlist()) {
            docid.append(idSplit);
            docid.append(yiInfoBean.getId());
            question.append(questionSplit);
            question.append(yiInfoBean.getQuestion());
            idSplit = questionSplit = split;


        }
        try {
            params.put("docid", docid.toString());
            params.put(split, question.toString());
            params.put(split, "feedback");
            // The search id comes from the bot text message being rated, while the session id
            // comes from the evaluation object itself.
            params.put("search_id", yiBotEvaluation.getYIImTextMessage().getSearchId());
            params.put("sessionId", yiBotEvaluation.getSessionId());
            params.put("tag", yiBotEvaluation.getGroupWithCustomerServiceRobot());
            params.put("type", yiBotEvaluation.getEvaluationType());
            // The "question" field carries the user's original message, not the joined questions
            // built above.
            params.put("question", yiBotEvaluation.getUserMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> urlExParams = new HashMap<>();
                urlExParams.put("token", AppPreferences.getInstance().getString("sdk_token", "error"));
                try {
                    String urlStr = CommonUtil.buildUrl(SdkConstants.serverUrl + "/api/v1/sdk/yibot/feedback", null, urlExParams, false);
                    String getConfigResult = CommonUtil.httpPost(urlStr, params);
                    YIReceivedBaseBean baseBean = JsonCodec.parse(getConfigResult, YIReceivedBaseBean.class);
                    if (baseBean.getCode() == 0) {
                        YILogger.errorUnless("===/api/v1/sdk/yibot/feedback>>ok====" + getConfigResult, SdkConstants.logEnabled);
                        callback.internalDone(null);
                    } else {
                        YILogger.errorUnless("===/api/v1/sdk/yibot/feedback>>nook====" + baseBean.getCode(), SdkConstants.logEnabled);
                        callback.internalDone(new YIException(112, "submit for yibot evaluations error with errorCode[" + baseBean.getCode() + "]."));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    YILogger.errorUnless("===/api/v1/sdk/yibot/feedback>>networkError====" + e.getCause(), SdkConstants.logEnabled);
                    callback.internalDone(new YIException(112, "submit for yibot evaluations error with network" + e.getCause() + "."));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Reports whether the session is finished: a true isSessionStage is sent as "done" and false
     * as "undone", together with the session id. Failures reach the callback as error 119.
     */
    static void sendSessionStage(final YIServiceInfoBean serviceInfoBean, final YICommandCallBack callBack) {
        final JSONObject params = new JSONObject();
        try {
            params.put("sessionStage", serviceInfoBean.isSessionStage() ? "done" : "undone");
            params.put("sessionID", serviceInfoBean.getSessionID());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> urlExParams = new HashMap<>();
                urlExParams.put("token", AppPreferences.getInstance().getString("sdk_token", "error"));
                try {
                    String urlStr = CommonUtil.buildUrl(SdkConstants.serverUrl + "/api/v1/sdk/imLogs/sessionProps", null, urlExParams, false);
                    String getConfigResult = CommonUtil.httpPost(urlStr, params);
                    YIReceivedBaseBean baseBean = JsonCodec.parse(getConfigResult, YIReceivedBaseBean.class);
                    if (baseBean.getCode() == 0) {
                        YILogger.errorUnless("===/api/v1/sdk/imLogs/sessionProps>>ok====" + getConfigResult, SdkConstants.logEnabled);
                        callBack.internalDone(null);
                    } else {
                        YILogger.errorUnless("===/api/v1/sdk/imLogs/sessionProps>>nook====" + baseBean.getCode(), SdkConstants.logEnabled);
                        callBack.internalDone(new YIException(119, "send evaluation stage error with errorCode[" + baseBean.getCode() + "]."));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    YILogger.errorUnless("===/api/v1/sdk/imLogs/sessionProps>>networkError====" + e.getCause(), SdkConstants.logEnabled);
                    callBack.internalDone(new YIException(119, "send evaluation stage error with network" + e.getCause() + "."));
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Posts a leave-message form. Each configured field becomes an object in extendsData, and the
     * body also carries a signature over a separate parameter map. The bean is passed back to the
     * callback on success and on error 103.
     */
    static void submitLeaveMessage(final YILeaveMessageBean leaveMessageBean, final YISubmitForLeaveMessageCallback callBack) {
        final JSONObject params = new JSONObject();

        JSONObject extendsJson = new JSONObject();
        JSONArray extendsData = new JSONArray();
        try {
            // Each config contributes its id, name, showType and its content as "value", in list
            // order; an empty config list sends an empty array.
            for (YILeaveMessageConfig leaveMessageConfig : leaveMessageBean.getLeaveMessageConfigs()) {
                JSONObject object = new JSONObject();
                object.put("", leaveMessageConfig.getId());
                object.put("name", leaveMessageConfig.getName());
                object.put("showType", leaveMessageConfig.getShowType());
                object.put("value", leaveMessageConfig.getContent());
                extendsData.put(object);
            }
            params.put("extendsData", extendsData);
            // extends is always sent as an empty object, because nothing is ever put into
            // extendsJson.
            params.put("extends", extendsJson);
            params.put("tag", leaveMessageBean.getGroupWithCustomerService());
            params.put("userID", AppPreferences.getInstance().getString("userid", ""));
            params.put("channel", "android");
            // This map exists only to compute the signature. The request URL is built later from a
            // different map that holds just the token.
            HashMap<String, String> urlExParams = new HashMap<>();
            urlExParams.put("token", AppPreferences.getInstance().getString("sdk_token", "error"));

            urlExParams.put("nonce", UUID.randomUUID().toString());
            urlExParams.put("timestamp", System.currentTimeMillis() + "");
            urlExParams.put("channel", "android");
            // Appending "" turns the tag into text whatever its type, so it can sit in the string
            // map.
            urlExParams.put("tag", leaveMessageBean.getGroupWithCustomerService() + "");
            urlExParams.put("userID", AppPreferences.getInstance().getString("userid", ""));

            // The nonce and timestamp copied into the body below are the same values that went
            // into this signature, so the body and the signature match.
            String sign = CommonUtil.sign(SdkConstants.clientKey, urlExParams);
            params.put("sign", sign);
            params.put("nonce", urlExParams.get("nonce"));
            params.put("timestamp", urlExParams.get("timestamp"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> urlExParams = new HashMap<>();
                urlExParams.put("token", AppPreferences.getInstance().getString("sdk_token", "error"));
                try {
                    String urlStr = CommonUtil.buildUrl(SdkConstants.serverUrl + "/api/v1/sdk/leaveMessage", null, urlExParams, false);
                    String getConfigResult = CommonUtil.httpPost(urlStr, params);
                    YIReceivedBaseBean baseBean = JsonCodec.parse(getConfigResult, YIReceivedBaseBean.class);
                    if (baseBean.getCode() == 0) {
                        YILogger.errorUnless("===/api/v1/sdk/leaveMessage>>ok====" + getConfigResult, SdkConstants.logEnabled);
                        callBack.internalDone(leaveMessageBean, null);
                    } else {
                        YILogger.errorUnless("===/api/v1/sdk/leaveMessage>>nook====" + baseBean.getCode(), SdkConstants.logEnabled);
                        callBack.internalDone(leaveMessageBean, new YIException(103, "submit leave message error with errorCode[" + baseBean.getCode() + "]."));
                    }
                } catch (IOException e) {
                    // Here the callback runs before the stack trace is printed; the order has no
                    // effect on the result.
                    YILogger.errorUnless("===/api/v1/sdk/leaveMessage>>networkError====" + e.getCause(), SdkConstants.logEnabled);
                    callBack.internalDone(leaveMessageBean, new YIException(103, "submit leave message error with network" + e.getCause() + "."));
                    e.printStackTrace();

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Static field initializers run during class initialization, so this pool exists before any
     * static method can run, even though it is declared below the methods that use it. A cached
     * pool starts a new thread whenever no idle one is free.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Fetches evaluation tags. On code 0 the data string is cut down to the part after its first
     * colon, minus its last character, and that part is parsed as an array. Errors use the
     * single-argument internalDone with number 120, and nothing is logged.
     */
    public static void getEvaluationTags(final EvaluationCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> urlExParams = new HashMap<>();
                urlExParams.put("token", AppPreferences.getInstance().getString("sdk_token", "error"));
                try {
                    String getConfigResult = CommonUtil.httpGet(CommonUtil.buildUrl(SdkConstants.serverUrl + "/api/v1/sdk/evaluation/tag", null, urlExParams, false));
                    YIReceivedBaseBean baseBean = JsonCodec.parse(getConfigResult, YIReceivedBaseBean.class);
                    if (baseBean.getCode() == 0) {
                        // For data shaped like {"k":[...]}, the substring runs from just after the
                        // first ':' to just before the closing '}', leaving the bare array [...].
                        YIEvaluation[] evaluations = JsonCodec.parseArray(baseBean.getData().substring(baseBean.getData().indexOf(":") + 1, baseBean.getData().length() - 1), YIEvaluation.class);
                        // Arrays.asList returns a fixed-size list backed by the array, so the
                        // callback cannot add or remove entries.
                        List<YIEvaluation> evaluationList = Arrays.asList(evaluations);
                        callback.internalDone(evaluationList, null);
                    } else {
                        callback.internalDone(new YIException(120, "getEvaluations error with errorCode[" + baseBean.getCode() + "]."));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.internalDone(new YIException(120, "getEvaluations error with network" + e.getCause() + "."));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Checks the token and loads the app configuration with a blocking GET on the calling thread,
     * including any retry sleeps. On HTTP 200 it stores the app id and calls
     * CommonUtil.onTokenAuthenticated. A 401 stops at once. 3xx and 5xx replies schedule a retry,
     * and any other status ends the call silently.
     */
    public static void fetchConfigs() {
        HttpURLConnection httpUrlConnection;
        HashMap<String, String> urlExParams = new HashMap<>();
        urlExParams.put("token", AppPreferences.getInstance().getString("sdk_token", "error"));
        urlExParams.put("channel", "android");
        try {
            URL url = new URL(CommonUtil.buildUrl(SdkConstants.serverUrl + "/api/v1/sdk/configs", null, urlExParams, false));
            String getConfigResult;
            // The opened connection is wrapped before it is cast and configured.
            httpUrlConnection = (HttpURLConnection) com.meituan.metrics.traffic.hurl.ConnectionWrapper.wrap(url.openConnection());
            httpUrlConnection.setConnectTimeout(10000);
            httpUrlConnection.setReadTimeout(10000);
            httpUrlConnection.setRequestMethod("GET");
            // Every request sent this way carries the SDK version in an SDK-Version header.
            httpUrlConnection.setRequestProperty("SDK-Version", SdkConstants.sdkVersion);
            httpUrlConnection.connect();
            if (httpUrlConnection.getResponseCode() == 200) {
                InputStreamReader in = new InputStreamReader(httpUrlConnection.getInputStream());
                BufferedReader buffer = new BufferedReader(in);
                // Only the first line of the body is read, so the whole JSON reply must arrive on
                // a single line.
                getConfigResult = buffer.readLine();
                YIReceivedBaseBean baseBean = JsonCodec.parse(getConfigResult, YIReceivedBaseBean.class);//服务端返回应用配置信息
                YIDataBean dataBean = JsonCodec.parse(baseBean.getData(), YIDataBean.class);
                // The app id is saved only after both the outer reply and its data string parse; a
                // parse failure leaves the stored value untouched.
                AppPreferences.getInstance().put("appid", dataBean.getAppID());
                httpUrlConnection.disconnect();
                YILogger.error("token authentication success");
                CommonUtil.onTokenAuthenticated();
                return;
            } else if (httpUrlConnection.getResponseCode() == 401) {
                httpUrlConnection.disconnect();
                YILogger.error("token authentication does not pass please make sure the token is valid");
                return;
            }
            // Only redirect and server-error statuses retry; a status such as 404 falls through
            // and the method returns without a retry.
            if ((httpUrlConnection.getResponseCode() >= 300 && httpUrlConnection.getResponseCode() < 400) || httpUrlConnection.getResponseCode() >= 500) {
                YILogger.error("requestGetForConfigs failure");
                httpUrlConnection.disconnect();
                // retryCount++ passes the old value, so the first four retries wait
                // retryDelays[0..3]: 2, 5, 10 and 30 seconds. From then on each retry waits 60
                // seconds. Each retry nests a further fetchConfigs call on the same stack, and
                // retryCount returns to 0 only after a 60-second branch returns. A success within
                // the first four retries therefore leaves the counter raised for the next call.
                if (retryCount < 4) {
                    retryFetchConfigs(retryCount++);
                } else {
                    retryFetchConfigs(4);
                    retryCount = 0;
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Uploads media on a pool thread. It first fetches an upload token, then passes a byte array
     * or a String to the matching put overload under a key built from the stored user id and
     * CommonUtil.uploadKeySuffix. Progress is written to yiImMessage, and the result arrives as a
     * YIImageInfoBean or error 108. Data of any other type starts no upload and never calls the
     * callback.
     */
    public static void uploadMedia(final Object data, final YIImMessage yiImMessage, final ImageInfoCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String getQiniuUploadTokenResult = getQiniuUploadToken();
                // fetchUrlText returns "-1" on a non-200 reply or an exception, so that value
                // alone means no token was obtained.
                if (!"-1".equals(getQiniuUploadTokenResult)) {
                    try {
                        // The token reply is decoded, and its uptoken field authorizes the put
                        // calls below.
                        YIUploadTokenBean uploadTokenBean = JsonCodec.parse(getQiniuUploadTokenResult, YIUploadTokenBean.class);
                        if (data instanceof byte[]) {
                            getUploadManager().put((byte[]) data, "Android_imSDK_" + AppPreferences.getInstance().getString("userid", "") + "_" + CommonUtil.uploadKeySuffix(), uploadTokenBean.getUptoken(), new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    // The completion handler runs when the upload finishes. A
                                    // successful reply body is decoded into the image info, while
                                    // a JSONException there is only printed and leaves the
                                    // callback uncalled.
                                    if (info.isOK()) {
                                        try {
                                            YIImageInfoBean imageInfoBean = JsonCodec.parseObject(response, YIImageInfoBean.class);
                                            callback.internalDone(imageInfoBean, null);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        callback.internalDone(null, new YIException(108, "upload file to qiniu failed"));
                                    }
                                }
                            }, new UploadOptions(null, null, false,
                                    new UpProgressHandler() {
                                        // The percent value is forwarded as-is to the message, so
                                        // its range is whatever the upload library reports.
                                        public void progress(String key, double percent) {
                                            yiImMessage.setMediaUpProgress(percent);
                                        }
                                    }, null));
                        } else if (data instanceof String) {
                            // Same upload and callbacks as the byte-array branch, but the String
                            // overload of put is used.
                            getUploadManager().put((String) data, "Android_imSDK_" + AppPreferences.getInstance().getString("userid", "") + "_" + CommonUtil.uploadKeySuffix(), uploadTokenBean.getUptoken(), new UpCompletionHandler() {
                                @Override
                                public void complete(String key, ResponseInfo info, JSONObject response) {
                                    if (info.isOK()) {
                                        try {
                                            YIImageInfoBean imageInfoBean = JsonCodec.parseObject(response, YIImageInfoBean.class);
                                            callback.internalDone(imageInfoBean, null);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        callback.internalDone(null, new YIException(108, "upload file to qiniu failed"));
                                    }
                                }
                            }, new UploadOptions(null, null, false,
                                    new UpProgressHandler() {
                                        public void progress(String key, double percent) {
                                            yiImMessage.setMediaUpProgress(percent);
                                        }
                                    }, null));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    callback.internalDone(null, new YIException(108, "upload file to qiniu failed"));
                }
            }
        });
    }

    /**
     * Builds a signed history URL from the client key, a fresh random nonce and the current time,
     * so two calls never give the same URL. The range always starts at 1 and ends at count; for
     * example, count 20 gives startNum=1 and endNum=20, starting from afterTimeStamp.
     */
    public static String buildMessageLogUrl(String afterTimeStamp, int count) {
        HashMap<String, String> urlExParams = new HashMap<>();
        urlExParams.put("token", AppPreferences.getInstance().getString("sdk_token", "error"));
        urlExParams.put("startNum", "1");
        urlExParams.put("endNum", String.valueOf(count));
        urlExParams.put("nonce", UUID.randomUUID().toString());
        urlExParams.put("timestamp", System.currentTimeMillis() + "");
        urlExParams.put("userID", AppPreferences.getInstance().getString("userid", ""));
        urlExParams.put("startTime", afterTimeStamp);
        return CommonUtil.buildUrl(SdkConstants.serverUrl + "/api/v1/sdk/imLogs/message", SdkConstants.clientKey, urlExParams, true);

    }

    /**
     * Loads message history on the pool. The reply's data is itself another base-bean JSON whose
     * data holds the message array. That array is turned into at most count news beans. Failures
     * reach the callback as error 104.
     */
    static void getHistoryMessages(final String afterTimeStamp, final int count, final YIGetHistoryMessageCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String logMessageResult = CommonUtil.httpGet(buildMessageLogUrl(afterTimeStamp, count));

                    YIReceivedBaseBean baseBean = JsonCodec.parse(logMessageResult, YIReceivedBaseBean.class);
                    if (baseBean.getCode() == 0) {
                        YILogger.errorUnless("===/api/v1/sdk/imLogs/message>>ok====" + logMessageResult, SdkConstants.logEnabled);
                        // The data string is parsed a second time as YIReceivedBaseBean, and only
                        // its data field is read; its code is not checked.
                        YIReceivedBaseBean baseBean1 = JsonCodec.parse(baseBean.getData(), YIReceivedBaseBean.class);
                        YIDataBean[] dataBeans = JsonCodec.parseArray(baseBean1.getData(), YIDataBean.class);
                        List<YINewsBean> newsBeanList = parseNewsBeans(dataBeans, count);
                        callback.internalDone(newsBeanList, null);

                    } else {
                        YILogger.errorUnless("===/api/v1/sdk/imLogs/message>>nook====" + logMessageResult, SdkConstants.logEnabled);
                        callback.internalDone(null, new YIException(104, "get historyMessage from service after timestamp error with errorCode[" + baseBean.getCode() + "]."));
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    YILogger.errorUnless("===/api/v1/sdk/imLogs/message>>networkError====" + e.getCause(), SdkConstants.logEnabled);
                    callback.internalDone(null, new YIException(104, "get historyMessage from service after timestamp error with network" + e.getCause() + "."));

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Performs a GET and returns the first line of the body on HTTP 200, and "-1" for any other
     * status or any IOException. ProtocolException is a subclass of IOException, so both catch
     * blocks just print the error and fall through to return "-1".
     */
    private static String fetchUrlText(String url) {
        HttpURLConnection connection;
        String ret = "-1";
        try {
            URL sdkUrl = new URL(url);
            connection = (HttpURLConnection) com.meituan.metrics.traffic.hurl.ConnectionWrapper.wrap(sdkUrl.openConnection());
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("SDK-Version", SdkConstants.sdkVersion);
            connection.connect();

            if (connection.getResponseCode() == 200) {
                InputStreamReader in = new InputStreamReader(connection.getInputStream());
                BufferedReader buffer = new BufferedReader(in);
                ret = buffer.readLine();
                connection.disconnect();
            } else {
                connection.disconnect();
            }

        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Converts raw history records into news beans. Records with no content, or with the text
     * "null", are skipped, and only contents with status 0 are kept. Each kept bean is inserted at
     * the front, so input A, B, C comes out as C, B, A. Collection stops once count beans are
     * gathered.
     */
    private static List<YINewsBean> parseNewsBeans(YIDataBean[] dataBeans, int count) {
        YIContentBean contentBean;
        List<YINewsBean> newsBeans = new ArrayList<>();
        try {
            for (YIDataBean dataBean : dataBeans) {
                if (dataBean.getContent() == null || "null".equals(dataBean.getContent())) {
                    continue;
                }

                contentBean = JsonCodec.parse(dataBean.getContent(), YIContentBean.class);

                if (contentBean.getStatus() == 0) {
                    YINewsBean newsBean = new YINewsBean();

                    // Only "yibot", "user" and "service" are filled in. A record with any other
                    // identity still adds a YINewsBean whose fields were never set.
                    switch (dataBean.getIdentity()) {
                        case "yibot":
                            // The bot's candidate answers arrive as a JSON array inside the
                            // content's info field and become the message's word list.
                            YIInfoBean[] infoBean = JsonCodec.parseArray(contentBean.getInfo(), YIInfoBean.class);
                            List<YIInfoBean> wordlist = new ArrayList<>();
                            wordlist.addAll(Arrays.asList(infoBean));
                            YIImTextMessage yiImTextMessage = new YIImTextMessage();
                            yiImTextMessage.setYiBotSessionRound(contentBean.getSession_round());
                            yiImTextMessage.setQueuePriority(contentBean.getQueuePriority());
                            yiImTextMessage.setAnswerType(contentBean.getAnswer_type());
                            // The content type must be numeric text for bot records; a non-numeric
                            // value throws NumberFormatException, which the JSONException handler
                            // does not catch.
                            yiImTextMessage.setAnswerRate(Integer.parseInt(contentBean.getType()));
                            yiImTextMessage.setWord("");
                            yiImTextMessage.setWordlist(wordlist);
                            fillNewsBean(dataBean, contentBean, newsBean, yiImTextMessage);
                            break;
                        case "user":
                            // History entries from the user are marked with send status "1".
                            newsBean.setSendStatus("1");
                            YIImTextMessage yiImTextMessage_user = new YIImTextMessage();
                            yiImTextMessage_user.setWord(contentBean.getWord());
                            fillNewsBean(dataBean, contentBean, newsBean, yiImTextMessage_user);
                            break;
                        case "service":
                            YIImTextMessage yiImTextMessage_service = new YIImTextMessage();
                            yiImTextMessage_service.setWord(contentBean.getWord());
                            fillNewsBean(dataBean, contentBean, newsBean, yiImTextMessage_service);

                            break;
                    }

                    // With count 2 and three kept records A, B, C, the list becomes B, A, and the
                    // method returns before C is read.
                    newsBeans.add(0, newsBean);
                    // If count is 0 or negative, the method returns right after the first kept
                    // record, because a size of 1 already satisfies the test.
                    if (newsBeans.size() >= count) {
                        return newsBeans;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newsBeans;

    }

    /**
     * Copies the shared record fields into newsBean and always attaches the text message. An image
     * or file message is added depending on the content type. For example, a user record of type
     * "image" gets messageType "image" and a YIImImageMessage holding the content's url and name.
     */
    private static void fillNewsBean(YIDataBean dataBean, YIContentBean contentBean, YINewsBean newsBean, YIImTextMessage yiImTextMessage) {
        newsBean.setIdentity(dataBean.getIdentity());
        // Bot records and records with no type are always labelled "word"; all other records take
        // their content type directly.
        newsBean.setMessageType(("yibot".equals(dataBean.getIdentity()) || contentBean.getType() == null) ? "word" : contentBean.getType());
        newsBean.setMessageDate(dataBean.getTimestamp());
        newsBean.setMessageId(dataBean.getSeq());
        newsBean.setServiceId(dataBean.getServiceID());
        newsBean.setSessionId(dataBean.getSessionID());
        newsBean.setYIImTextMessage(yiImTextMessage);
        // Only the exact types "image", "text" and "application" attach a media part, and the type
        // string is copied into the image or file type.
        if ("image".equals(contentBean.getType())) {
            YIImImageMessage imGraphMessage = new YIImImageMessage();
            imGraphMessage.setImageUrl(contentBean.getUrl());
            imGraphMessage.setImageType(contentBean.getType());
            imGraphMessage.setImageName(contentBean.getName());
            newsBean.setYIImImageMessage(imGraphMessage);

        } else if ("text".equals(contentBean.getType()) || "application".equals(contentBean.getType())) {
            YIImFileMessage imFileMessage = new YIImFileMessage();
            imFileMessage.setFileUrl(contentBean.getUrl());
            imFileMessage.setFileType(contentBean.getType());
            imFileMessage.setFileName(contentBean.getName());
            newsBean.setYIImFileMessage(imFileMessage);
        }
    }

    /**
     * Holds the index of the next retry delay and is shared by all fetchConfigs calls, because it
     * is static.
     */
    private static int retryCount;
    /**
     * The delays are in milliseconds: 2, 5, 10, 30 and 60 seconds. Index 4 is the highest that
     * fetchConfigs passes.
     */
    private static long[] retryDelays = {2000, 5000, 10000, 30000, 60000};


    /**
     * Sleeps on the current thread for retryDelays[count] and then calls fetchConfigs again. An
     * interrupt during the sleep skips that call, so the retry chain stops there.
     */
    private static void retryFetchConfigs(int count) {
        try {
            Thread.sleep(retryDelays[count]);
            fetchConfigs();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the raw token reply text, or "-1" when the request fails, for uploadMedia to check.
     */
    private static String getQiniuUploadToken() {
        HashMap<String, String> urlExParams = new HashMap<>();
        urlExParams.put("token", AppPreferences.getInstance().getString("sdk_token", "error"));
        String urlStr = CommonUtil.buildUrl(SdkConstants.serverUrl + "/api/v1/sdk/qiniuUploadToken", null, urlExParams, false);
        return fetchUrlText(urlStr);
    }


    /**
     * Builds the upload client on the first call with the settings below, stores it in
     * uploadManager, and returns that stored instance on every later call.
     */
    private static UploadManager getUploadManager() {
        if (uploadManager == null) {
            Configuration config = new Configuration.Builder()
                    .chunkSize(512 * 1024)  // 分片上传时，每片的大小
                    .putThreshhold(1024 * 1024)  // 启用分片上传阀值
                    .connectTimeout(10) // 链接超时
                    .useHttps(true)  // 是否使用https上传域名
                    .responseTimeout(60) // 服务器响应超时
                    .recorder(null)  // recorder分片上传时，已上传片记录器
                    .recorder(null, null)
                    .zone(AutoZone.autoZone)// 设置区域，指定不同区域的上传域名、备用域名、备用IP。
                    .build();
            uploadManager = new UploadManager(config);
            return uploadManager;
        } else {
            return uploadManager;
        }
    }
}
