/*
 * Stateless static helpers whose only shared state is AppPreferences and the SdkConstants flags.
 * An HTTP call opens a connection with fixed timeouts and the SDK-Version header, then
 * readResponse checks the status, reads the whole body and always disconnects. buildUrl and sign
 * walk the parameters in the same name-sorted order.
 */
package com.synovia.yiconnect.im.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Helpers of the IM SDK: HTTP calls to its server, URL signing, ids, timestamps, network state and
 * the serialization of stored messages.
 */
public class CommonUtil {
    /**
     * Applied to both connecting and reading, so each phase of a stalled call can take up to about
     * 10 s.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        // Unlike isEmpty, this also treats whitespace and the literal "null" as blank; "null" is
        // compared untrimmed, so " null " is not blank while "   " is.
        return s == null || s.trim().length() == 0 || "null".equals(s);
    }

    public static boolean isMainThread() {
        // A thread with no Looper gets null from myLooper, so it reports false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static String currentTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getCurrentTimestamp() {
        return currentTimestamp();
    }

    public static String generateSeq() {
        // Gives 32 hex characters with the dashes removed, while generateMessageId keeps the
        // 36-character dashed form.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String generateMessageId() {
        return UUID.randomUUID().toString();
    }

    public static String uploadKeySuffix() {
        // The millisecond part orders keys, and the first 8 characters of a random UUID keep apart
        // keys made in the same millisecond.
        return System.currentTimeMillis() + "_" + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * The service id is the user's id towards the IM server: requests read it as "userid".
     */
    public static void saveServiceId(String serviceId) {
        // Goes through AppPreferences, so YIConfig.applicationContext must already be set.
        AppPreferences.getInstance().putString("userid", serviceId);
    }

    /**
     * The server accepted the token.
     */
    public static void onTokenAuthenticated() {
        // tokenAuthenticated is volatile, so other threads see this write without further locking.
        SdkConstants.tokenAuthenticated = true;
    }

    /**
     * 0: no network, 1: wifi, 2: mobile.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any connected type other than wifi, such as ethernet, reports 2.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * A null context or a missing service gives null, which both callers treat as no network.
     */
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Appends the parameters as a query; with sign set, also a "sign" computed with the key.
     */
    public static String buildUrl(String base, String key, Map<String, String> params, boolean sign) {
        StringBuilder url = new StringBuilder(base);
        // A base that already contains '?' gets '&' before its first parameter.
        char separator = base.indexOf('?') < 0 ? '?' : '&';
        if (params != null) {
            // The TreeMap sorts by name to match the order sign uses; a null key in params makes
            // it throw NullPointerException.
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                url.append(separator).append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
                separator = '&';
            }
            // The sign is appended only when params is non-null, so sign=true with null params
            // gives no sign.
            if (sign) {
                url.append(separator).append("sign=").append(encode(sign(key, params)));
            }
        }
        return url.toString();
    }

    /**
     * MD5 over the parameters sorted by name, as name=value joined with '&', then the key.
     */
    public static String sign(String key, Map<String, String> params) {
        // Values are joined unencoded, a null value becomes "null", and the key follows with no
        // separator: {b=2, a=1} with key k hashes "a=1&b=2k".
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append(key == null ? "" : key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte is masked to the range 0..255 and printed as two lowercase hex digits,
                // which gives 32 characters.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 are required on every Java platform, so these exceptions are rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            // Form encoding turns a space into '+' rather than %20, and a null value becomes
            // empty.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String httpGet(String url) throws IOException {
        HttpURLConnection connection = open(url, "GET");
        return readResponse(connection);
    }

    public static String httpPost(String url, JSONObject params) throws IOException {
        HttpURLConnection connection = open(url, "POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        OutputStream out = connection.getOutputStream();
        try {
            // String.valueOf turns null params into the body text "null".
            out.write(String.valueOf(params).getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return readResponse(connection);
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestMethod(method);
        connection.setRequestProperty("SDK-Version", SdkConstants.sdkVersion);
        return connection;
    }

    private static String readResponse(HttpURLConnection connection) throws IOException {
        try {
            int code = connection.getResponseCode();
            // Any status of 400 or above throws before the body is read, so callers see only the
            // code and the URL.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + connection.getURL());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return body.toString("UTF-8");
        } finally {
            // Runs on both paths, so the connection is released even when the status check throws.
            connection.disconnect();
        }
    }

    public static byte[] serialize(Object object) {
        if (object == null) {
            // Null input gives the same null that a failure gives, so callers cannot tell the two
            // apart.
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // The object and everything it references must be Serializable; otherwise the
            // NotSerializableException is caught below and null is returned.
            out.writeObject(object);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            YILogger.errorUnless(e, SdkConstants.logEnabled);
            return null;
        }
    }

    public static Object deserialize(byte[] data) {
        // An empty array is treated like null; corrupt bytes or a class that cannot be found also
        // end in null after logging.
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            YILogger.errorUnless(e, SdkConstants.logEnabled);
            return null;
        }
    }
}
