// Stand-in for the passport (sign-in) server, which can't be had here: a small HTTP server on 127.0.0.1.
package stubs.passport;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubs.LocalServer;

/**
 * Keeps accounts (mobile number, password, id) and the tokens it issued. Answers password
 * sign-in (v7/account/login), SMS sign-in (v3/account/mobilelogin, with the code it was told
 * through {@link #sendSmsCode}), sign-in with a third-party account bound by {@link #bindOAuth}
 * (v1/user/oauth/login), token refresh (v1/user/refreshtoken) and sign-out (v1/user/logout, which
 * ends the token), under any path prefix.
 * A user is answered as the passport's User JSON; a refresh as {"token": ...}; a refused request
 * as HTTP 401 with {"error": {"code", "message"}}. Start it, then point the setting passport.url
 * (a system property) at base().
 */
public final class PassportServer extends LocalServer {
    public static final String SETTING = "passport.url";

    static final class Account {
        long id;
        String mobile;
        String password;
        String username;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Account> oauthAccounts = new HashMap<>();
    private long nextId = 1000;
    private int requests;

    /** Adds an account and returns its id. */
    public synchronized long addAccount(String mobile, String password, String username) {
        Account account = new Account();
        account.id = nextId++;
        account.mobile = mobile;
        account.password = password;
        account.username = username;
        accounts.put(mobile, account);
        return account.id;
    }

    /** Issues a token for the account of this number, as a sign-in would. */
    public synchronized String issueToken(String mobile) {
        Account account = accounts.get(mobile);
        if (account == null) {
            throw new IllegalArgumentException("no account " + mobile);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return token;
    }

    /** The code an SMS to this number carries. */
    public synchronized void sendSmsCode(String mobile, String code) {
        smsCodes.put(mobile, code);
    }

    /** Binds the third-party account of this open id to the account of this number. */
    public synchronized void bindOAuth(String openId, String mobile) {
        oauthAccounts.put(openId, accounts.get(mobile));
    }

    public synchronized boolean isTokenValid(String token) {
        return tokens.containsKey(token);
    }

    /** How many requests it has answered. */
    public synchronized int requestCount() {
        return requests;
    }

    @Override
    protected void respond(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(readBody(exchange.getRequestBody()), params);
        int code;
        String body;
        synchronized (this) {
            requests++;
            try {
                JSONObject answer = answer(exchange.getRequestURI().getPath(), params);
                if (answer == null) {
                    code = 404;
                    body = error(404, "not found");
                } else if (answer.has("error")) {
                    code = 401;
                    body = answer.toString();
                } else {
                    code = 200;
                    body = answer.toString();
                }
            } catch (JSONException e) {
                code = 400;
                body = "{}";
            }
        }
        sendJson(exchange, code, body);
    }

    JSONObject answer(String path, Map<String, String> params) throws JSONException {
        if (path.endsWith("/v1/user/refreshtoken")) {
            Account account = tokens.remove(params.get("token"));
            if (account == null) {
                return new JSONObject(error(401, "token invalid"));
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, account);
            return new JSONObject().put("token", token);
        }
        if (path.endsWith("/v1/user/logout")) {
            if (tokens.remove(params.get("token")) == null) {
                return new JSONObject(error(401, "token invalid"));
            }
            return new JSONObject().put("status", 1);
        }
        if (path.endsWith("/v1/user/oauth/login")) {
            Account account = oauthAccounts.get(params.get("openid"));
            if (account == null) {
                return new JSONObject(error(404, "account not bound"));
            }
            return user(account);
        }
        if (path.endsWith("/v7/account/login")) {
            Account account = accounts.get(params.get("mobile"));
            String password = params.containsKey("password") ? params.get("password") : params.get("encrypted_password");
            if (account == null || account.password == null || !account.password.equals(password)) {
                return new JSONObject(error(101005, "wrong account or password"));
            }
            return user(account);
        }
        if (path.endsWith("/v3/account/mobilelogin")) {
            String mobile = params.get("mobile");
            String code = smsCodes.get(mobile);
            if (code == null || !code.equals(params.get("code"))) {
                return new JSONObject(error(101012, "wrong code"));
            }
            smsCodes.remove(mobile);
            Account account = accounts.get(mobile);
            if (account == null) {
                addAccount(mobile, null, mobile);
                account = accounts.get(mobile);
            }
            return user(account);
        }
        return null;
    }

    private JSONObject user(Account account) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        return new JSONObject().put("id", account.id).put("token", token).put("mobile", account.mobile)
                .put("username", account.username).put("hasPassword", account.password != null);
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /** The request body as UTF-8 text (the verification server stand-in reads its forms with it too). */
    public static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Adds the fields of a URL-encoded form or query to the map. */
    public static void parse(String form, Map<String, String> into) throws UnsupportedEncodingException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }
}
