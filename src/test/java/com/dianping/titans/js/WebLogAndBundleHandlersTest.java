package com.dianping.titans.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.dianping.networklog.NetworkLogger;
import com.dianping.titans.js.jshandler.JsHandlerVerifyStrategyImpl;
import com.dianping.titans.offline.OfflineManager;
import com.meituan.android.cipstorage.CipStorageDirs;
import com.meituan.android.cipstorage.CipStorageType;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The page's calls that reach the network log and the offline bundles. */
@RunWith(RobolectricTestRunner.class)
public class WebLogAndBundleHandlersTest {

    private HttpServer server;
    /**
     * The server's handler thread writes to this queue and the test thread reads it; the blocking
     * queue makes that handoff thread-safe and lets poll wait for a request.
     */
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws IOException {
        JsBridgeInitializer.initialize();
        // Port 0 lets the OS pick any free port, and tests read the real port back from
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buf = new byte[1024];
                // The body is read to end of stream before the reply, so a whole upload lands in
                // one queue entry.
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.toString("UTF-8"));
                // A length of -1 sends the status with no response body.
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("networklog.url");
    }

    private static void run(JsBridgeTest.Page page, String method, String args) {
        com.dianping.titans.js.jshandler.JsHandler handler = JsHandlerFactory.create(page,
                "js://_?method=" + method + "&args=" + Uri.encode(args) + "&callbackId=1");
        handler.setJsHandlerVerifyStrategy(new JsHandlerVerifyStrategyImpl());
        handler.doExec();
    }

    @Test
    public void syncLogSendsTheLogOfTheAskedDay() throws Exception {
        // Points the log upload at the loopback server; it is set before NetworkLogger.init and
        // before the log line is written.
        System.setProperty("networklog.url", "http://127.0.0.1:" + server.getAddress().getPort());
        NetworkLogger.init(RuntimeEnvironment.getApplication());
        NetworkLogger.log("ride started", 1);
        // Local-time date in the same yyyy-MM-dd form the upload URL carries, so the handler is
        // asked for the day the line was just logged.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        JsBridgeTest.Page page = new JsBridgeTest.Page("https://m.example.com/help");

        run(page, "syncLog", "{\"date\":\"" + today + "\"}");

        assertEquals("success", page.answer().getString("status"));
        // Waits up to 10 s because the upload need not happen on the test thread; a timeout gives
        // null and fails the next assertion.
        String request = received.poll(10, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("POST /logger/upload?date=" + today + "&unionId="));
        assertTrue(request, request.contains("ride started"));
    }

    @Test
    public void unregisterServiceWorkerRemovesTheStoredBundle() throws Exception {
        OfflineManager.init(RuntimeEnvironment.getApplication(), "bike");
        // The record is planted directly in the mtplatform_offline_config storage, under the key
        // the page later passes as scope.
        CipStorageDirs records = CipStorageDirs.getInstance(RuntimeEnvironment.getApplication(), "mtplatform_offline_config");
        records.setString("help-bundle", "{\"name\":\"help-bundle\"}", CipStorageType.USER_DATA);
        JsBridgeTest.Page page = new JsBridgeTest.Page("https://m.example.com/help");

        run(page, "unregisterServiceWorker", "{\"scope\":\"help-bundle\"}");

        assertEquals("success", page.answer().getString("status"));
        assertFalse(records.contains("help-bundle"));
    }
}
