/*
 * Sends one batch of JSON log data to the report server. uploadLog normalizes the payload's
 * category, gzips it, posts it through a lazily built Retrofit service and retries on failure. The
 * service's interceptor may redirect each request to a mock host, or to a base URL taken from
 * Babel.defaultTag, and then adds headers recording the original host and scheme. The category
 * chosen by buildPayload is mapped by resolveCategory to the channel path sent with the post, so
 * buildPayload must run first. Callers get a ReportStatus, or null when the payload is unusable or
 * the request fails outright.
 */
package com.meituan.android.common.kitefly;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.utils.KiteLog;
import com.meituan.uuid.GetUUID;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 批量日志上报
 */
class LogUploader {

    private Context context;
    private RawCall.Factory callFactory;
    /**
     * Built on the first upload and reused for every later one.
     */
    private LogUploadService uploadService;

    /**
     * callFactory may be null, in which case a URL-connection factory is used when the service is
     * built.
     */
    LogUploader(Context context, RawCall.Factory callFactory) {
        this.context = context;
        this.callFactory = callFactory;
    }

    /**
     * 创建Service
     */
    private LogUploadService createUploadService() {
        RawCall.Factory factory = callFactory != null ? callFactory : UrlConnectionCallFactory.create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://report.example/")
                .callFactory(factory)
                .addInterceptor(new Interceptor() {
                    @Override
                    public RawResponse intercept(Chain chain) throws IOException {
                        Request original = null;
                        Request request = null;

                        try {
                            original = chain.request();
                            request = original;
                            // mock逻辑
                            if (DebugFlags.mockEnabled) {
                                // In mock mode the request goes over plain http to the mock host,
                                // keeping the original raw path and query.
                                final String originUrl = original.url();
                                final URI uri = new URI(originUrl);
                                final HttpUrl.Builder urlBuilder = new HttpUrl.Builder()
                                        .scheme("http").host("mock.example")
                                        .encodedPath(uri.getRawPath()).query(uri.getRawQuery());
                                request = addOriginHeaders(original, uri, urlBuilder);
                            } else if (!TextUtils.isEmpty(Babel.defaultTag)) {
                                // The tag supplies scheme, host, port and a path prefix, followed
                                // by the original path and query. For example, a tag path /a and a
                                // request path /b give /a/b.
                                final URI originUri = new URI(original.url());
                                final URI tagUri = new URI(Babel.defaultTag);
                                final HttpUrl.Builder nwUrlBuilder = new HttpUrl.Builder();
                                // scheme
                                nwUrlBuilder.scheme(tagUri.getScheme());
                                // host
                                nwUrlBuilder.host(tagUri.getHost());
                                // port
                                final int port = tagUri.getPort();
                                // URI.getPort returns -1 when the tag has no explicit port, so the
                                // scheme's default port is kept.
                                if (-1 != port) {
                                    nwUrlBuilder.port(port);
                                }
                                // path
                                final String tagRawPath = tagUri.getRawPath();
                                if (!TextUtils.isEmpty(tagRawPath)) {
                                    // The leading slash is dropped before the segments are
                                    // appended.
                                    nwUrlBuilder.addPathSegments(tagRawPath.substring(1, tagRawPath.length()));
                                }
                                final String rawPath = originUri.getRawPath();
                                if (!TextUtils.isEmpty(rawPath)) {
                                    nwUrlBuilder.addPathSegments(rawPath.substring(1, rawPath.length()));
                                }
                                // query
                                nwUrlBuilder.query(originUri.getRawQuery());
                                request = addOriginHeaders(original, originUri, nwUrlBuilder);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        return chain.proceed(request);
                    }

                    // Replaces the URL with the rewritten one and adds origin headers. The port
                    // header is always 443 and the tunnel type is always https, whatever the
                    // original URL used. The union id header is added only when a non-empty id is
                    // returned for this context.
                    private Request addOriginHeaders(Request original, URI uri, HttpUrl.Builder urlBuilder) {
                        final Request.Builder builder = original.newBuilder().url(urlBuilder.build().toString())
                                .addHeader("MKOriginHost", uri.getHost())
                                .addHeader("MKOriginPort", "443")
                                .addHeader("MKScheme", uri.getScheme())
                                .addHeader("MKTunnelType", "https")
                                .addHeader("MKAppID", "10");
                        final String unionId = GetUUID.getInstance().getUUID(context);
                        if (!TextUtils.isEmpty(unionId)) {
                            builder.addHeader("mkunionid", unionId);
                        }
                        return builder.build();
                    }
                }).build();
        return retrofit.create(LogUploadService.class);
    }

    /**
     * 上报日志
     */
    ReportStatus uploadLog(String dataJsonStr) {

        // 新构造log json上报数据
        String bodyStr = buildPayload(dataJsonStr);
        // An empty result means the payload could not be parsed or lacked logs[0].type or env, so
        // nothing is sent.
        if (TextUtils.isEmpty(bodyStr)) {
            return null;
        }

        byte[] bytes = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        GZIPOutputStream gzipOutputStream = null;
        try {
            gzipOutputStream = new GZIPOutputStream(baos);
            gzipOutputStream.write(bodyStr.getBytes("UTF-8"));
            gzipOutputStream.flush();
            // Closing the gzip stream before toByteArray writes the gzip trailer. The finally
            // block repeats the closes so the streams are released when compression fails part
            // way.
            gzipOutputStream.close();
            baos.close();
            bytes = baos.toByteArray();
        } catch (Throwable e) {
            KiteLog.error("FLY_DEBUG", "LogUploader triggerNetOpt", e);
        } finally {
            try {
                baos.close();
                if (gzipOutputStream != null) {
                    gzipOutputStream.close();
                }
            } catch (IOException e) {
                KiteLog.error("FLY_DEBUG", "LogUploader triggerNetOpt", e);
            }
        }
        // bytes stays null only when compression threw.
        if (bytes == null) {
            return null;
        }
        RequestBody requestBody = RequestBodyBuilder.build(
                bytes, "application/octet-stream");
        // Holds the compressed body size, which is reported back as contentLength.
        long ts = requestBody.contentLength();

        if (uploadService == null) {
            uploadService = createUploadService();
        }
        //根据category获取对应的channel字段
        String category = resolveCategory(bodyStr);

        Call call = uploadService.postLogData(requestBody, category);
        if (call == null) {
            return null;
        }
        //请求结果处理
        boolean result = false;
        //重试次数
        int retryCount = getRetryCount();
        //log请求状态码，初始化为-1，便于判断
        int httpCodeCode = -1;
        // Trace with retryCount 3: a failed attempt waits 500 ms and the count drops to 2. The
        // next failure waits 5000 ms and the count drops to 1. A third failure waits 50000 ms, the
        // count reaches 0 and the loop ends, so at most three attempts are made.
        while (true) {
            try {
                //clone防止call复用
                call = call.clone();
                Response response = call.execute();
                if (response == null) {
                    return null;
                }
                //log请求状态码，200则为成功。
                httpCodeCode = response.code();
                KiteLog.debug("FLY_DEBUG", "loguploader url:" +  response.url());
                KiteLog.debug("FLY_DEBUG", "loguploader httpCode:" + httpCodeCode);
                KiteLog.debug("FLY_DEBUG", "loguploader message:" + response.message());
                // A 200 with a body ends the loop with success, while a 200 without a body returns
                // null. Codes of 500 and above, and 413, stop retrying at once.
                if (httpCodeCode == HttpURLConnection.HTTP_OK) {
                    if (response.body() == null) {
                        return null;
                    }
                    KiteLog.debug("FLY_DEBUG", "loguploader httpCodeCode:" + httpCodeCode);
                    result = true;
                    break;
                } else if (httpCodeCode >= 500 || httpCodeCode == HttpURLConnection.HTTP_REQ_TOO_LONG) {
                    //服务端错误或413时不再重发，返回失败结果
                    break;
                }
            } catch (Throwable e) {
                // Any exception abandons the upload with null, after the finally block's wait has
                // run.
                return null;
            } finally {
                // 非200时按剩余重试次数等待
                if (httpCodeCode != HttpURLConnection.HTTP_OK) {
                    // The wait runs for every non-200 outcome, including the 5xx and 413 breaks
                    // and the exception path, so those cases return only after the delay.
                    waitBeforeRetry(retryCount);
                }
            }
            retryCount--;
            if (retryCount <= 0) {
                break;
            }
        }

        // reported is true only when a 200 with a body was received.
        ReportStatus status = new ReportStatus();
        status.reported = result;
        status.contentLength = ts;
        return status;
    }

    // 根据上报的分类获取后端对应的 channel 字段
    private String resolveCategory(String bodyStr) {
        // Maps the first element's category to its configured path. A null body, missing config,
        // no match or any parse error gives met_babel_android.
        try {
            if (bodyStr == null) {
                return "met_babel_android";
            }
            JSONArray jsonArray = new JSONArray(bodyStr);
            JSONObject firstJson = (JSONObject) jsonArray.get(0);
            String category = firstJson.getString("category");
            if(ReportConfig.config == null || ReportConfig.config.category_list==null){
                return "met_babel_android";
            }
            for (ConfigBean.Category category_item : ReportConfig.config.category_list) {
                // The first matching entry in list order wins.
                if (category_item.category.equals(category)) {
                    return category_item.path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "met_babel_android";
    }

    /**
     * Expects a JSON array whose first object holds env and logs, where the first log entry has a
     * type. env.ts is stamped with the current time. If any of these pieces is missing, the result
     * is null.
     */
    private String buildPayload(String payload) {
        if(null == payload){
            return null;
        }
        JSONArray jsonArray;
        JSONObject firstJson;
        String type;
        try {
            jsonArray = new JSONArray(payload);
            firstJson = (JSONObject) jsonArray.get(0);

            JSONArray logs = firstJson.getJSONArray("logs");
            type = logs.getJSONObject(0).getString("type");
            JSONObject env = firstJson.getJSONObject("env");
            env.put("ts", System.currentTimeMillis());

            firstJson.put("env", env);

            jsonArray.put(0, firstJson);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        try {
            String category = firstJson.getString("category");
            // A category other than fe_log_report is kept as given. fe_log_report or a missing
            // category falls through to matching by type.
            if (category != null && !category.equals("fe_log_report")) {
                return jsonArray.toString();
            }
        } catch (Exception e) {
            // 没有category时按type匹配
        }

        try {
            if (ReportConfig.config != null && ReportConfig.config.category_list != null) {
                for(ConfigBean.Category item: ReportConfig.config.category_list){
                    // For example, with log type x, the first configured entry whose type contains
                    // x supplies the category.
                    if(item.type.contains(type)){
                        firstJson.put("category", item.category);
                        jsonArray.put(0, firstJson);
                        return jsonArray.toString();
                    }
                }
            }
            // With no match, the default category is set and env.ts is stamped again before
            // serializing.
            firstJson.put("category", "met_babel_android");
            JSONObject env = firstJson.getJSONObject("env");
            env.put("ts", System.currentTimeMillis());
            firstJson.put("env", env);
            jsonArray.put(0, firstJson);
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private int getRetryCount() {
        return getDefaultRetryCount();
    }

    /**
     * Remaining counts 3, 2 and 1 map to 500, 5000 and 50000 ms, and any other count uses
     * getRetryDelay. An interrupt ends the wait early and is only printed.
     */
    private void waitBeforeRetry(int retryCount) {
        try {
            long seed = getRetryDelay();
            switch (retryCount) {
            case 1: seed = 50000L; break;
            case 2: seed = 5000L; break;
            case 3: seed = 500L; break;
            }
            Thread.sleep(seed);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private int getDefaultRetryCount() {
        return 3;
    }

    /**
     * One minute, used only for counts outside 1 to 3.
     */
    private long getRetryDelay() {
        return 60 * 1000;
    }
}
