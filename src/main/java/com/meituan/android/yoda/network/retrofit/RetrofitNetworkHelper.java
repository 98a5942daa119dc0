package com.meituan.android.yoda.network.retrofit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ConfigChecker;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.plugins.PluginManager;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Talks to the verification server (PluginManager's server URL) over the group's Retrofit on
 * OkHttp 3. Runs on the caller's (background) thread and answers on the main thread; a request
 * that fails or an answer that can't be read is an error with ConfigChecker's network code. The
 * page data comes as the server sent it (its error inside); an answer the server refused comes as
 * an error.
 */
public class RetrofitNetworkHelper extends NetworkHelper {

    private static final RetrofitNetworkHelper INSTANCE = new RetrofitNetworkHelper();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OkHttpClient client;
    private YodaApi api;
    private String serverUrl;

    public static RetrofitNetworkHelper getInstance() {
        return INSTANCE;
    }

    public synchronized RetrofitNetworkHelper initialize(Context context) {
        if (client == null) {
            client = new OkHttpClient();
        }
        return this;
    }

    @Override
    public NetworkHelper init(Context context) {
        return initialize(context);
    }

    @Override
    protected synchronized NetworkHelper close() {
        api = null;
        if (client != null) {
            client.dispatcher().executorService().shutdown();
            client.connectionPool().evictAll();
            client = null;
        }
        return this;
    }

    /** The API on the server the setting names now; made again when the setting changed. */
    private synchronized YodaApi api() {
        String server = PluginManager.getInstance().getServerUrl();
        if (api == null || !server.equals(serverUrl)) {
            if (client == null) {
                client = new OkHttpClient();
            }
            serverUrl = server;
            api = new Retrofit.Builder().baseUrl(server + "/")
                    .callFactory(OkHttp3CallFactory.create(client)).build().create(YodaApi.class);
        }
        return api;
    }

    @Override
    public void fetchResult(String listIndex, ResultCallback<YodaResult> callback) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("request_code", listIndex);
        fields.put("feVersion", feVersion);
        fields.put("fingerprint", getFingerprint());
        try {
            deliver(listIndex, parse(api().page(fields).execute()), callback);
        } catch (IOException | JSONException | RuntimeException e) {
            fail(listIndex, e, callback);
        }
    }

    @Override
    public void fetchImage(String listIndex, String cuttonId, ResultCallback<ImageResult> callback) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("request_code", listIndex);
        if (cuttonId != null) {
            fields.put("token", cuttonId);
        }
        loadImage(listIndex, fields, callback);
    }

    @Override
    public void fetchCaptcha(String requestCode, ResultCallback<ImageResult> callback) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("request_code", requestCode);
        loadImage(requestCode, fields, callback);
    }

    private void loadImage(final String requestCode, Map<String, String> fields, final ResultCallback<ImageResult> callback) {
        try {
            YodaResult result = parse(api().image(fields).execute());
            if (result.status != 1 || result.data == null || !(result.data.get("image") instanceof String)) {
                failWith(requestCode, result.error != null ? result.error : DisplayUtils.getDataError(), callback);
                return;
            }
            byte[] bytes = Base64.decode((String) result.data.get("image"), Base64.DEFAULT);
            final ImageResult image = new ImageResult();
            image.image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            Object message = result.data.get("message");
            image.message = message == null ? null : message.toString();
            mainHandler.post(() -> callback.onSuccess(requestCode, image));
        } catch (IOException | JSONException | RuntimeException e) {
            fail(requestCode, e, callback);
        }
    }

    @Override
    public void postWithResult(String url, int id, String mRequestCode, String listIndex, String callBack, HashMap<String, String> params, ResultCallback<YodaResult> callback) {
        try {
            YodaResult result = verify(id, mRequestCode, listIndex, callBack, params);
            if (result.status == 1) {
                deliver(listIndex, result, callback);
            } else {
                failWith(listIndex, result.error != null ? result.error : DisplayUtils.getDataError(), callback);
            }
        } catch (IOException | JSONException | RuntimeException e) {
            fail(listIndex, e, callback);
        }
    }

    @Override
    public void sendWithResult(String url, int id, String mRequestCode, String listIndex, String callBack, HashMap<String, String> params, ResultCallback<YodaResult> callback) {
        postWithResult(url, id, mRequestCode, listIndex, callBack, params, callback);
    }

    @Override
    public void postWithHandler(String url, int id, String mRequestCode, String listIndex, String callBack, HashMap<String, String> params, ActionCallback callback) {
        try {
            handle(listIndex, verify(id, mRequestCode, listIndex, callBack, params), callback);
        } catch (IOException | JSONException | RuntimeException e) {
            final Error error = networkError(e);
            mainHandler.post(() -> callback.onError(listIndex, error));
        }
    }

    @Override
    public void uploadFile(String url, int id, String mRequestCode, String listIndex, String callBack, File picture1, String fileName, HashMap<String, String> params, ActionCallback callback) {
        try {
            HashMap<String, String> fields = addCommonParams(id, mRequestCode, listIndex, params);
            fields.put("callback", callBack);
            fields.put("fileName", fileName);
            byte[] content = Files.readAllBytes(picture1.toPath());
            handle(listIndex, parse(api().upload(id, fields,
                    RequestBodyBuilder.build(content, "application/octet-stream")).execute()), callback);
        } catch (IOException | JSONException | RuntimeException e) {
            final Error error = networkError(e);
            mainHandler.post(() -> callback.onError(listIndex, error));
        }
    }

    @Override
    public void downloadResponse(String fileName, String cuttonId, ResultCallback<ResponseBody> callback) {
        HashMap<String, String> fields = new HashMap<>();
        fields.put("request_code", fileName);
        try {
            Response<ResponseBody> response = api().notify(cuttonId, fields).execute();
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            final ResponseBody body = response.body();
            mainHandler.post(() -> callback.onSuccess(fileName, body));
        } catch (IOException | RuntimeException e) {
            fail(fileName, e, callback);
        }
    }

    private YodaResult verify(int id, String mRequestCode, String listIndex, String callBack, HashMap<String, String> params)
            throws IOException, JSONException {
        HashMap<String, String> fields = addCommonParams(id, mRequestCode, listIndex, params);
        fields.put("callback", callBack);
        return parse(api().verify(id, fields).execute());
    }

    private static YodaResult parse(Response<ResponseBody> response) throws IOException, JSONException {
        if (response.body() == null) {
            throw new IOException("HTTP " + response.code());
        }
        return YodaResult.parse(response.body().string());
    }

    /** A passed step with its response code or the next type to verify, a plain pass, or the error. */
    private void handle(final String requestCode, final YodaResult result, final ActionCallback callback) {
        mainHandler.post(() -> {
            if (result.status != 1) {
                callback.onError(requestCode, result.error != null ? result.error : DisplayUtils.getDataError());
                return;
            }
            Bundle bundle = new Bundle();
            if (result.data != null) {
                for (Map.Entry<String, Object> entry : result.data.entrySet()) {
                    bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
                Object next = result.data.get("nextVerifyMethodId");
                if (next != null) {
                    callback.onNextVerify(requestCode, DisplayUtils.parseInt(next.toString()), bundle);
                    return;
                }
                Object responseCode = result.data.get("response_code");
                if (responseCode != null) {
                    callback.onYodaResponse(requestCode, responseCode.toString());
                    return;
                }
            }
            callback.onSuccess(requestCode, result.status, bundle);
        });
    }

    private void deliver(final String requestCode, final YodaResult result, final ResultCallback<YodaResult> callback) {
        mainHandler.post(() -> callback.onSuccess(requestCode, result));
    }

    private void fail(String requestCode, Exception e, ResultCallback<?> callback) {
        failWith(requestCode, networkError(e), callback);
    }

    private void failWith(final String requestCode, final Error error, final ResultCallback<?> callback) {
        mainHandler.post(() -> callback.onError(requestCode, error));
    }

    private static Error networkError(Exception e) {
        return new Error(ConfigChecker.CODE_NETWORK, String.valueOf(e.getMessage()));
    }
}
