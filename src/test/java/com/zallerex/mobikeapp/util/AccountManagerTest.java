/*
 * Runs AccountManager.fetchAccountInfo end to end against a JDK HttpServer on the loopback
 * interface. startServer binds a free port, points ApiClient at it through a system property and
 * clears the cached balance and deposit. Each test sets the status and body the server returns and
 * stores or clears the session in AppPrefs. It then calls fetch, which waits for the callback
 * while idling the main looper. The server records each request's path and body so the tests can
 * check what was sent.
 */
package com.zallerex.mobikeapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.zallerex.mobikeapp.api.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * The account job: AccountManager asks the app's API client for the account, a small server on
 * this machine answers, and the balance and deposit land in the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {
    private HttpServer server;
    /**
     * Volatile because the test thread writes status and answer while the server's handler thread
     * reads them, and the handler writes lastRequest for the test thread to read.
     */
    private volatile int status = 200;
    private volatile String answer = "";
    private volatile String lastRequest = "";

    /**
     * Filled in by the callback, which runs on the test thread when fetch idles the main looper.
     */
    private int failureCode;
    private String failureMessage;
    private boolean succeeded;
    private boolean done;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; a backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The request body is appended after "?" as if it were a query string, so a single
            // contains check can find a parameter wherever the client sent it.
            lastRequest = exchange.getRequestURI().getPath() + "?" + read(exchange.getRequestBody());
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            // The length is the byte count of the UTF-8 body. An empty answer gives 0, which
            // HttpServer treats as a chunked body of any length rather than no body.
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The property is set before ApiClient.init, which is called next, so the client is
        // created with this server's address.
        System.setProperty(ApiClient.SETTING, "http://127.0.0.1:" + server.getAddress().getPort());
        ApiClient.init(RuntimeEnvironment.getApplication());
        // AccountManager is a single shared instance, so values cached by an earlier test would
        // otherwise carry over.
        AccountManager.getInstance().setBalance(0);
        AccountManager.getInstance().setDeposit(0);
    }

    @After
    public void stopServer() {
        // The property is cleared so that a later test cannot point the client at this stopped
        // server.
        System.clearProperty(ApiClient.SETTING);
        server.stop(0);
    }

    @Test
    public void fetchesTheAccountWithTheSessionToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppPrefs.getInstance().saveSession(app, "tok123", "13800000000");
        // The deposit of 29900 must appear as "299" in the deposit text, that is, divided by 100.
        answer = "{\"code\":0,\"object\":{\"balance\":150,\"deposit\":29900}}";

        fetch();

        assertTrue(succeeded);
        assertEquals(150, AccountManager.getInstance().getBalance());
        assertEquals("299", AccountManager.getInstance().getDepositText());
        assertTrue(lastRequest, lastRequest.startsWith("/api/v2/user/account/info?"));
        assertTrue(lastRequest, lastRequest.contains("accesstoken=tok123"));
    }

    @Test
    public void refusedAnswerKeepsTheCacheAndReportsTheServerCode() throws Exception {
        AppPrefs.getInstance().saveSession(RuntimeEnvironment.getApplication(), "tok123", "1");
        AccountManager.getInstance().setBalance(42);
        // A non-zero code counts as a refusal. The balance of 1 in the object must not replace the
        // cached 42.
        answer = "{\"code\":7,\"message\":\"frozen\",\"object\":{\"balance\":1}}";

        fetch();

        assertEquals(7, failureCode);
        assertEquals("frozen", failureMessage);
        assertEquals(42, AccountManager.getInstance().getBalance());
    }

    @Test
    public void failedRequestWithoutSessionReportsNotLoggedIn() throws Exception {
        // This test expects no session afterwards, since the request below must carry no access
        // token.
        AppPrefs.getInstance().runPendingTask(RuntimeEnvironment.getApplication());
        // A server error with a body that is not JSON.
        status = 500;
        answer = "down";

        fetch();

        // Without a session the failure is reported as CODE_NOT_LOGGED_IN, not as the HTTP error.
        assertEquals(AccountManager.CODE_NOT_LOGGED_IN, failureCode);
        assertTrue(!lastRequest.contains("accesstoken"));
    }

    /**
     * Waits at most 250 rounds of 20 ms, about 5 seconds, idling the main looper each round so the
     * callback posted from the network thread can run. If neither callback runs in that time, the
     * test fails with "no answer".
     */
    private void fetch() throws InterruptedException {
        AccountManager.getInstance().fetchAccountInfo(new AccountManager.ResultCallback() {
            @Override
            public void onSuccess() {
                succeeded = true;
                done = true;
            }

            @Override
            public void onFailure(int code, String msg) {
                failureCode = code;
                failureMessage = msg;
                done = true;
            }
        });
        for (int i = 0; i < 250 && !done; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", done);
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1 and decodes the bytes as UTF-8.
     * An empty body gives an empty string.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
