/*
 * A public method builds the form, then post adds the token and queues the call. execute runs the
 * call and parses the answer with Gson, and deliver passes the outcome on. init must run before
 * getInstance, which returns null until then. Calls queued on one client run one at a time, in the
 * order they were posted.
 */
package com.zallerex.mobikeapp.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zallerex.mobikeapp.AliPayInfo;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.TaskCallback;
import com.zallerex.mobikeapp.TaskResponse;
import com.zallerex.mobikeapp.WxPayInfo;
import com.zallerex.mobikeapp.data.AccountDataInfo;
import com.zallerex.mobikeapp.data.MessageDataInfo;
import com.zallerex.mobikeapp.data.TripHistoryDataInfo;
import com.zallerex.mobikeapp.util.AccountManager;
import com.zallerex.mobikeapp.util.AppPrefs;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's client of its own API, set up once by the application at start and shared by the
 * screens through {@link #getInstance()}. Requests run on one background thread and post form
 * parameters, with the session's token, to the server that {@link #baseUrl(Context)} names;
 * each answer is read into its data class and handed to the callback on the main thread.
 */
public class ApiClient {
    /** The system property that, when set, names the API server in place of api_base_url. */
    public static final String SETTING = "api.url";
    /**
     * Each path is appended to baseUrl as is, so the base is expected to carry no trailing slash.
     */
    static final String PATH_ACCOUNT_INFO = "/api/v2/user/account/info";
    static final String PATH_TRIP_HISTORY = "/api/v2/trip/history";
    static final String PATH_MESSAGES = "/api/v2/user/messages";
    static final String PATH_PAY = "/api/v2/user/pay";

    /**
     * A second init replaces this with a new client that has its own thread and connection pool.
     */
    private static ApiClient instance;

    private final Context context;
    private final String baseUrl;
    /**
     * Connect and read each give up after 15 seconds, so a stalled call can hold back the queued
     * ones for that long.
     */
    private final OkHttpClient http = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private final Gson gson = new Gson();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiClient(Context context) {
        this.context = context;
        // Read once here, so setting api.url after init does not move this client.
        this.baseUrl = baseUrl(context);
    }

    /** The API server: the setting api.url when given, else the resource api_base_url. */
    public static String baseUrl(Context context) {
        return System.getProperty(SETTING, context.getString(R.string.api_base_url));
    }

    public static void init(Context context) {
        // Keeps the application context, so an Activity passed in is not held for the life of the
        // process.
        instance = new ApiClient(context.getApplicationContext());
    }

    public static ApiClient getInstance() {
        return instance;
    }

    /** The signed-in user's balance, deposit and cards. */
    public void requestAccountInfo(TaskCallback<AccountDataInfo> callback) {
        post(PATH_ACCOUNT_INFO, new FormBody.Builder(), AccountDataInfo.class, callback);
    }

    /**
     * One page of finished trips, older than the trip {@code lastTripId} (0 for the newest page).
     */
    public void loadTripHistory(long lastTripId, int count, TaskCallback<TripHistoryDataInfo> callback) {
        // For example, lastTripId 0 and count 20 post lastid=0 and count=20, plus accesstoken when
        // a token is stored.
        FormBody.Builder form = new FormBody.Builder()
                .add("lastid", String.valueOf(lastTripId))
                .add("count", String.valueOf(count));
        post(PATH_TRIP_HISTORY, form, TripHistoryDataInfo.class, callback);
    }

    /**
     * One page of the user's messages, older than the message {@code lastMessageId} (0 for the
     * newest page).
     */
    public void loadMessages(long lastMessageId, int count, TaskCallback<MessageDataInfo> callback) {
        FormBody.Builder form = new FormBody.Builder()
                .add("lastid", String.valueOf(lastMessageId))
                .add("count", String.valueOf(count));
        post(PATH_MESSAGES, form, MessageDataInfo.class, callback);
    }

    /**
     * An order to pay {@code amount} for a recharge or deposit through Alipay or
     * WeChat; the answer holds what the channel's SDK needs.
     */
    @SuppressWarnings("unchecked")
    public <T> void requestPay(AccountManager.PayType payType, AccountManager.PayApproach approach,
                               int amount, TaskCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder()
                .add("paytype", payType.name())
                .add("payapproach", approach.name())
                .add("amount", String.valueOf(amount));
        // WX_PAY answers are parsed as WxPayInfo, and every other approach as AliPayInfo. The cast
        // is unchecked, so a caller whose T differs fails only where it uses the result. Type and
        // approach go out as enum constant names, so renaming a constant changes what the server
        // receives.
        Class<?> type = approach == AccountManager.PayApproach.WX_PAY ? WxPayInfo.class : AliPayInfo.class;
        post(PATH_PAY, form, (Class<T>) type, callback);
    }

    private <T> void post(final String path, final FormBody.Builder form, final Class<T> type,
                          final TaskCallback<T> callback) {
        // The token is read on the calling thread when the call is queued, not when it runs. With
        // no token, the form goes out without accesstoken. The builder passed in is changed, so
        // each public method makes a fresh one.
        String token = AppPrefs.getInstance().getAccessToken();
        if (token != null) {
            form.add("accesstoken", token);
        }
        // Built before queuing, so a malformed base URL throws IllegalArgumentException to the
        // caller instead of reaching the callback.
        final Request request = new Request.Builder()
                .url(baseUrl + path)
                .post(form.build())
                .build();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TaskResponse<T> response;
                try {
                    // Any Exception becomes a failure response: an HTTP error, an I/O failure or a
                    // Gson parse error. An Error is not caught and ends the task with no callback.
                    response = TaskResponse.success(execute(request, type));
                } catch (Exception e) {
                    response = TaskResponse.failure(e);
                }
                deliver(callback, response);
            }
        });
    }

    private <T> T execute(Request request, Class<T> type) throws IOException {
        Response response = http.newCall(request).execute();
        try {
            ResponseBody body = response.body();
            // A non-2xx status or a missing body fails; for example, a 500 answer becomes "HTTP
            // 500 for" and the URL.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + request.url());
            }
            T parsed = gson.fromJson(body.string(), type);
            // Gson gives null for an empty body or a literal null, and that is reported as a
            // failure.
            if (parsed == null) {
                throw new IOException("Empty answer for " + request.url());
            }
            return parsed;
        } finally {
            // Runs after the throws above too, so the connection always goes back to the pool.
            response.close();
        }
    }

    private <T> void deliver(final TaskCallback<T> callback, final TaskResponse<T> response) {
        // With no callback, the request still runs and its outcome is dropped.
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // onTaskSuccess is called for failures too, so the receiver must ask the response
                // whether it succeeded.
                callback.onTaskSuccess(response);
            }
        });
    }
}
