// Stand-in for the verification (yoda) server, which can't be had here: a small HTTP server on 127.0.0.1.
package stubs.yoda;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

import stubs.LocalServer;
import stubs.passport.PassportServer;

/**
 * Keeps the verifications it was told of (a request code, the types it offers, the form field
 * that carries the answer and the answer) and answers, as YodaResult JSON ({"status": 1, "data"}
 * or {"status": 0, "error": {"code", "message"}}): yoda/page (the page data: "type", and "prompt" when given), yoda/image
 * (the answer drawn as a PNG, Base64 in "image"), yoda/verify/ID (a right answer gets a new
 * "response_code", a wrong one error 121020, the fifth wrong one 121038, an unknown request code
 * 121036; a request without the answer's field asks for a code to be sent, and gets empty data)
 * and yoda/notify (records the request code). Start it, then point the setting yoda.url
 * (a system property) at base().
 */
public final class YodaServer extends LocalServer {
    public static final String SETTING = "yoda.url";

    static final class Verification {
        String type;
        String field;
        String answer;
        int wrong;
        String responseCode;
        Map<String, ?> prompt;
    }

    private final Map<String, Verification> verifications = new HashMap<>();
    private final Set<String> notified = new HashSet<>();

    /** Offers a verification under this request code; types as the page data's "type". */
    public synchronized void addVerification(String requestCode, String type, String field, String answer) {
        Verification verification = new Verification();
        verification.type = type;
        verification.field = field;
        verification.answer = answer;
        verifications.put(requestCode, verification);
    }

    /**
     * What the page shows the user about the account (e.g. a masked name; nested maps and lists,
     * such as the addresses to pick from, as JSON objects and arrays), in the page data's "prompt".
     */
    public synchronized void setPrompt(String requestCode, Map<String, ?> prompt) {
        verifications.get(requestCode).prompt = prompt;
    }

    /** The response code handed out once the request code's answer was right, else null. */
    public synchronized String responseCode(String requestCode) {
        Verification verification = verifications.get(requestCode);
        return verification == null ? null : verification.responseCode;
    }

    public synchronized boolean isNotified(String requestCode) {
        return notified.contains(requestCode);
    }

    @Override
    protected void respond(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        PassportServer.parse(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = PassportServer.readBody(exchange.getRequestBody());
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            PassportServer.parse(body, params);
        }
        String answer;
        int code = 200;
        synchronized (this) {
            try {
                JSONObject json = answer(exchange.getRequestURI().getPath(), params);
                if (json == null) {
                    code = 404;
                    json = error(404, "not found");
                }
                answer = json.toString();
            } catch (JSONException | IOException e) {
                code = 500;
                answer = "{}";
            }
        }
        sendJson(exchange, code, answer);
    }

    JSONObject answer(String path, Map<String, String> params) throws JSONException, IOException {
        String requestCode = params.get("request_code");
        if (path.endsWith("/yoda/notify")) {
            notified.add(requestCode);
            return new JSONObject().put("status", 1);
        }
        Verification verification = verifications.get(requestCode);
        if (verification == null && params.containsKey("listIndex")) {
            requestCode = params.get("listIndex");
            verification = verifications.get(requestCode);
        }
        if (verification == null || verification.wrong >= 5) {
            return verification == null ? error(121036, "the verification has expired") : error(121038, "too many tries");
        }
        if (path.endsWith("/yoda/page")) {
            JSONObject data = new JSONObject().put("type", verification.type).put("request_code", requestCode);
            if (verification.prompt != null) {
                data.put("prompt", new JSONObject(verification.prompt));
            }
            return ok(data);
        }
        if (path.endsWith("/yoda/image")) {
            return ok(new JSONObject().put("image", image(verification.answer)).put("message", "Enter the characters shown"));
        }
        if (path.contains("/yoda/verify/") || path.contains("/yoda/upload/")) {
            if (verification.field != null && !params.containsKey(verification.field)) {
                return ok(new JSONObject());
            }
            if (verification.answer != null && verification.answer.equals(params.get(verification.field))) {
                verification.responseCode = UUID.randomUUID().toString().replace("-", "");
                return ok(new JSONObject().put("response_code", verification.responseCode));
            }
            verification.wrong++;
            return verification.wrong >= 5 ? error(121038, "too many tries") : error(121020, "wrong answer");
        }
        return null;
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("status", 1).put("data", data);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("status", 0).put("error", new JSONObject().put("code", code).put("message", message));
    }

    private static String image(String text) throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 120, 40);
        graphics.setColor(Color.BLACK);
        graphics.drawString(text == null ? "" : text, 10, 26);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
