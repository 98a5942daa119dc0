// Stand-in for the IM (customer-service) server that can't be had here: a small HTTP and WebSocket server on 127.0.0.1 that keeps the messages it is sent.
package stubs.imservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IM SDK's server: HTTP under /api/v1/sdk (configs, sign-up, history, evaluations, leave
 * messages, upload tokens) and the push socket, where each command gets its "-reply" and a
 * request for an agent is answered by one agent, "service". A wrong token is refused (HTTP 401
 * for configs, code 1 elsewhere). Start it, then point the settings yi.server.url and
 * yi.socket.url (system properties) at httpBase() and socketUrl().
 */
public final class ImServer {

    public static final String SERVER_SETTING = "yi.server.url";
    public static final String SOCKET_SETTING = "yi.socket.url";
    private static final String WS_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";

    private final String token;
    private final String appId;
    private HttpServer http;
    private ServerSocket socketServer;
    private final List<Socket> sockets = new CopyOnWriteArrayList<>();
    /** Every message a user sent over the socket, oldest first, as history records. */
    private final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    /** Bodies of the evaluations, robot feedback and leave messages posted. */
    private final List<JSONObject> posts = new CopyOnWriteArrayList<>();
    private volatile boolean inService;

    public ImServer(String token, String appId) {
        this.token = token;
        this.appId = appId;
    }

    /** Starts both servers; port 0 picks free ports. */
    public synchronized void start(int httpPort, int socketPort) throws IOException {
        InetAddress local = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        http.createContext("/api/v1/sdk/", this::handleHttp);
        http.start();
        socketServer = new ServerSocket(socketPort, 50, local);
        Thread acceptor = new Thread(this::acceptLoop, "im-stand-in-socket");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /**
     * Open sockets are dropped here without first sending a close frame, where RFC 6455 has an
     * endpoint start the closing handshake before the TCP connection ends.
     */
    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        try {
            if (socketServer != null) {
                socketServer.close();
            }
        } catch (IOException ignored) {
            // closing anyway
        }
        for (Socket s : sockets) {
            closeQuietly(s);
        }
        sockets.clear();
    }

    public String httpBase() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public String socketUrl() {
        return "ws://127.0.0.1:" + socketServer.getLocalPort();
    }

    public List<JSONObject> receivedMessages() {
        return new ArrayList<>(messages);
    }

    public List<JSONObject> posts() {
        return new ArrayList<>(posts);
    }

    // ---------------------------------------------------------------- HTTP

    private void handleHttp(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/v1/sdk".length());
            Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
            String body = read(exchange.getRequestBody());
            boolean tokenOk = token.equals(query.get("token"));
            if ("/configs".equals(path) && !tokenOk) {
                send(exchange, 401, "{\"code\":401,\"msg\":\"invalid token\"}");
                return;
            }
            JSONObject reply = new JSONObject();
            if (!tokenOk) {
                reply.put("code", 1).put("msg", "invalid token");
            } else {
                reply.put("code", 0).put("msg", "success");
                answer(path, query, body, reply);
            }
            send(exchange, 200, reply.toString());
        } catch (JSONException e) {
            send(exchange, 400, "{\"code\":400,\"msg\":\"bad request\"}");
        }
    }

    private void answer(String path, Map<String, String> query, String body, JSONObject reply) throws JSONException {
        switch (path) {
            case "/configs":
                reply.put("data", new JSONObject().put("appID", appId));
                break;
            case "/businessTags":
            case "/extendFileds":
                reply.put("data", new JSONArray());
                break;
            case "/evaluation/tag":
                reply.put("data", new JSONObject().put("tags", new JSONArray()));
                break;
            case "/imLogs/message":
                reply.put("data", new JSONObject().put("data", history(query)));
                break;
            case "/qiniuUploadToken":
                reply.put("uptoken", UUID.randomUUID().toString());
                break;
            case "/evaluations":
            case "/yibot/feedback":
            case "/leaveMessage":
            case "/imLogs/sessionProps":
            case "/signup":
                if (body.length() > 0) {
                    posts.add(new JSONObject(body).put("path", path));
                }
                break;
            default:
                reply.put("code", 404).put("msg", "unknown " + path);
        }
    }

    /** The user's messages after startTime, newest first, at most endNum. */
    private JSONArray history(Map<String, String> query) throws JSONException {
        long after = parseLong(query.get("startTime"));
        int max = (int) Math.max(1, parseLong(query.get("endNum")));
        String user = query.get("userID");
        JSONArray out = new JSONArray();
        for (int i = messages.size() - 1; i >= 0 && out.length() < max; i--) {
            JSONObject m = messages.get(i);
            if (parseLong(m.optString("timestamp")) > after && (user == null || user.equals(m.optString("userID")))) {
                out.put(m);
            }
        }
        return out;
    }

    // ------------------------------------------------------------ socket

    private void acceptLoop() {
        while (!socketServer.isClosed()) {
            try {
                final Socket socket = socketServer.accept();
                sockets.add(socket);
                Thread t = new Thread(() -> serve(socket), "im-stand-in-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            if (!handshake(in, out)) {
                return;
            }
            while (true) {
                int b0 = in.read();
                if (b0 < 0) {
                    return;
                }
                int b1 = in.readUnsignedByte();
                int opcode = b0 & 0x0f;
                long len = b1 & 0x7f;
                if (len == 126) {
                    len = in.readUnsignedShort();
                } else if (len == 127) {
                    len = in.readLong();
                }
                byte[] mask = new byte[4];
                if ((b1 & 0x80) != 0) {
                    in.readFully(mask);
                }
                byte[] payload = new byte[(int) len];
                in.readFully(payload);
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                // Unlike an RFC 6455 server, this ignores the FIN bit and drops continuation
                // frames (opcode 0), so a text message split over several frames is never joined
                // and only its first frame reaches onText.
                if (opcode == 0x8) {
                    writeFrame(out, 0x8, payload);
                    return;
                } else if (opcode == 0x9) {
                    writeFrame(out, 0xA, payload);
                } else if (opcode == 0x1) {
                    onText(out, new String(payload, StandardCharsets.UTF_8));
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            sockets.remove(socket);
            closeQuietly(socket);
        }
    }

    /**
     * Unlike RFC 6455, the request line and the Upgrade, Connection and Sec-WebSocket-Version
     * headers are never checked: only Sec-WebSocket-Key decides the answer, and no subprotocol or
     * extension is ever agreed.
     */
    private boolean handshake(DataInputStream in, OutputStream out) throws IOException {
        String key = null;
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (true) {
            int c = in.read();
            if (c < 0) {
                return false;
            }
            if (c == '\n') {
                String header = new String(line.toByteArray(), StandardCharsets.UTF_8).trim();
                line.reset();
                if (header.isEmpty()) {
                    break;
                }
                int colon = header.indexOf(':');
                if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Key")) {
                    key = header.substring(colon + 1).trim();
                }
            } else {
                line.write(c);
            }
        }
        if (key == null) {
            out.write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes(StandardCharsets.UTF_8));
            return false;
        }
        String accept;
        try {
            accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                    .digest((key + WS_GUID).getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        return true;
    }

    private void onText(OutputStream out, String text) throws IOException {
        JSONObject request;
        try {
            request = new JSONObject(text);
        } catch (JSONException e) {
            return;
        }
        String cmd = request.optString("cmd");
        if (cmd.endsWith("-reply") || "option".equals(cmd)) {
            return;
        }
        JSONObject data = request.optJSONObject("data");
        String user = data == null ? "" : data.optString("userID");
        String seq = request.optString("seq");
        try {
            boolean tokenOk = token.equals(request.optString("token"));
            JSONObject replyData = new JSONObject().put("userID", user).put("timestamp", String.valueOf(System.currentTimeMillis()));
            if ("ping".equals(cmd)) {
                replyData.put("sessionStatus", inService ? "inService" : "").put("queueNumber", "");
            }
            if ("sendMsg".equals(cmd) && tokenOk && data != null) {
                JSONObject record = new JSONObject(data.toString()).put("cmd", "sendMsg").put("seq", seq)
                        .put("timestamp", replyData.getString("timestamp"));
                messages.add(record);
            }
            writeText(out, envelope(cmd + "-reply", seq, tokenOk ? 0 : 1, replyData));
            if (!tokenOk) {
                return;
            }
            if ("connectService".equals(cmd)) {
                inService = true;
                JSONObject agent = new JSONObject().put("userID", user).put("serviceID", "service")
                        .put("serviceName", "service").put("sessionID", UUID.randomUUID().toString())
                        .put("timestamp", String.valueOf(System.currentTimeMillis()));
                writeText(out, envelope("connectSuccess", UUID.randomUUID().toString(), 0, agent));
            } else if ("closeSession".equals(cmd)) {
                inService = false;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static String envelope(String cmd, String seq, int code, JSONObject data) throws JSONException {
        return new JSONObject().put("cmd", cmd).put("seq", seq).put("code", code)
                .put("msg", code == 0 ? "success" : "invalid token").put("data", data).toString();
    }

    private static synchronized void writeText(OutputStream out, String text) throws IOException {
        writeFrame(out, 0x1, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void writeFrame(OutputStream out, int opcode, byte[] payload) throws IOException {
        synchronized (out) {
            out.write(0x80 | opcode);
            if (payload.length < 126) {
                out.write(payload.length);
            } else if (payload.length < 65536) {
                out.write(126);
                out.write(payload.length >>> 8);
                out.write(payload.length & 0xff);
            } else {
                out.write(127);
                for (int i = 7; i >= 0; i--) {
                    out.write((int) (((long) payload.length >>> (8 * i)) & 0xff));
                }
            }
            out.write(payload);
            out.flush();
        }
    }

    // ----------------------------------------------------------- helpers

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
            // already closed
        }
    }
}
