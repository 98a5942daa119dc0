// Stand-in for the app's own API server, which can't be had here: a small HTTP server on 127.0.0.1 that answers for one rider.
package stubs.api;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import stubs.LocalServer;
import stubs.passport.PassportServer;

/**
 * Keeps one rider's account, trips and messages (stubs/api/rider.json) and the pay orders it made,
 * and answers the app's API client (form posts) as {"code": 0, "object": ...}:
 * /api/v2/user/account/info (the account), /api/v2/trip/history and /api/v2/user/messages (at most
 * "count" records older than the record "lastid", newest first, lastid 0 for the newest; a trip
 * page also has "lastTimes", the time of its last trip) and /api/v2/user/pay (an order of "amount"
 * yuan for "paytype" RECHARGE, DEPOSIT or THIRD_ACCOUNT_RECHARGE: a WeChat prepay order for "payapproach" WX_PAY, else an
 * Alipay order string). No order is ever paid. A refused request gets code -1 and a message.
 * Start it, then point the setting api.url (a system property) at base().
 */
public final class ApiServer extends LocalServer {
    public static final String SETTING = "api.url";

    private final JSONObject account;
    private final JSONObject pay;
    private final List<JSONObject> trips;
    private final List<JSONObject> messages;
    private final List<JSONObject> orders = new ArrayList<>();

    public ApiServer() throws IOException, JSONException {
        this(ApiServer.class.getResourceAsStream("rider.json"));
    }

    public ApiServer(InputStream data) throws IOException, JSONException {
        if (data == null) {
            throw new IOException("no rider data");
        }
        JSONObject rider = new JSONObject(PassportServer.readBody(data));
        data.close();
        account = rider.getJSONObject("account");
        pay = rider.getJSONObject("pay");
        trips = newestFirst(rider.getJSONArray("trips"), "tripid");
        messages = newestFirst(rider.getJSONArray("messages"), "id");
    }

    /** The pay orders made so far, oldest first: "paytype", "payapproach", "amount", "orderid". */
    public synchronized List<JSONObject> orders() {
        return new ArrayList<>(orders);
    }

    @Override
    protected void respond(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        PassportServer.parse(exchange.getRequestURI().getRawQuery(), params);
        PassportServer.parse(PassportServer.readBody(exchange.getRequestBody()), params);
        int code = 200;
        String body;
        synchronized (this) {
            try {
                JSONObject object = answer(exchange.getRequestURI().getPath(), params);
                if (object == null) {
                    code = 404;
                    body = refusal("not found");
                } else {
                    body = object.toString();
                }
            } catch (NumberFormatException e) {
                body = refusal("bad number: " + e.getMessage());
            } catch (JSONException e) {
                code = 500;
                body = refusal(e.getMessage());
            }
        }
        sendJson(exchange, code, body);
    }

    JSONObject answer(String path, Map<String, String> params) throws JSONException {
        switch (path) {
            case "/api/v2/user/account/info":
                return success(account);
            case "/api/v2/trip/history": {
                JSONArray page = page(trips, "tripid", params);
                JSONObject answer = success(page);
                if (page.length() > 0) {
                    answer.put("lastTimes", page.getJSONObject(page.length() - 1).optLong("times"));
                }
                return answer;
            }
            case "/api/v2/user/messages":
                return success(new JSONObject().put("records", page(messages, "id", params)));
            case "/api/v2/user/pay":
                return order(params);
            default:
                return null;
        }
    }

    private JSONObject order(Map<String, String> params) throws JSONException {
        String payType = params.get("paytype");
        String approach = params.get("payapproach");
        int amount = Integer.parseInt(params.getOrDefault("amount", "0"));
        if (!"RECHARGE".equals(payType) && !"DEPOSIT".equals(payType)
                && !"THIRD_ACCOUNT_RECHARGE".equals(payType)) {
            return new JSONObject(refusal("unknown pay type " + payType));
        }
        if (!"ALI_PAY".equals(approach) && !"WX_PAY".equals(approach)) {
            return new JSONObject(refusal("unknown pay approach " + approach));
        }
        if (amount <= 0) {
            return new JSONObject(refusal("amount must be above 0"));
        }
        String orderId = UUID.randomUUID().toString().replace("-", "");
        orders.add(new JSONObject().put("paytype", payType).put("payapproach", approach)
                .put("amount", amount).put("orderid", orderId));
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Map<String, String> fields = new TreeMap<>();
        if ("WX_PAY".equals(approach)) {
            fields.put("appid", pay.getString("wechatAppId"));
            fields.put("partnerid", pay.getString("wechatPartnerId"));
            fields.put("prepayid", "wx" + orderId);
            fields.put("package", "Sign=WXPay");
            fields.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
            fields.put("timestamp", timestamp);
            JSONObject prepay = new JSONObject(fields);
            // Unlike WeChat Pay, whose app sign is the upper-case MD5 of the sorted fields
            // followed by "&key=" and the merchant's API key, this signs the sorted fields alone,
            // so the sign matches no real merchant key.
            prepay.put("sign", sign(join(fields, false)));
            return success(prepay);
        }
        fields.put("app_id", pay.getString("alipayAppId"));
        fields.put("method", "alipay.trade.app.pay");
        fields.put("charset", "utf-8");
        fields.put("version", "1.0");
        fields.put("timestamp", timestamp);
        fields.put("biz_content", new JSONObject().put("out_trade_no", orderId)
                .put("total_amount", amount + ".00").put("subject", payType.toLowerCase()).toString());
        String unsigned = join(fields, false);
        return success(new JSONObject().put("alipayOption", join(fields, true) + "&sign=" + sign(unsigned)));
    }

    private static JSONArray page(List<JSONObject> records, String idKey, Map<String, String> params) {
        long lastId = Long.parseLong(params.getOrDefault("lastid", "0"));
        int count = Integer.parseInt(params.getOrDefault("count", "10"));
        JSONArray page = new JSONArray();
        for (JSONObject record : records) {
            if (page.length() == count) {
                break;
            }
            if (lastId == 0 || record.optLong(idKey) < lastId) {
                page.put(record);
            }
        }
        return page;
    }

    private static List<JSONObject> newestFirst(JSONArray array, String idKey) throws JSONException {
        List<JSONObject> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            records.add(array.getJSONObject(i));
        }
        records.sort((a, b) -> Long.compare(b.optLong(idKey), a.optLong(idKey)));
        return records;
    }

    private static JSONObject success(Object object) throws JSONException {
        return new JSONObject().put("code", 0).put("object", object);
    }

    private static String refusal(String message) {
        try {
            return new JSONObject().put("code", -1).put("message", message).toString();
        } catch (JSONException e) {
            return "{\"code\":-1}";
        }
    }

    /** The fields as key=value pairs joined by &amp;, in key order, the values URL-encoded if asked. */
    private static String join(Map<String, String> fields, boolean encode) {
        StringBuilder out = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (out.length() > 0) {
                    out.append('&');
                }
                out.append(field.getKey()).append('=')
                        .append(encode ? URLEncoder.encode(field.getValue(), "UTF-8") : field.getValue());
            }
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return out.toString();
    }

    /** The stand-in's signature of an order: the MD5 of its joined fields, in upper-case hex. */
    private static String sign(String unsigned) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(unsigned.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
