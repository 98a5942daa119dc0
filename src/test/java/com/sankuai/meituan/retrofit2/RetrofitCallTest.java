package com.sankuai.meituan.retrofit2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meituan.metrics.net.retrofit.MetricsRetrofitService;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Url;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.sankuai.titans.RetrofitFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The web container's Retrofit (com.sankuai.titans.RetrofitFactory) sending the metrics service's
 * request to a server on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public class RetrofitCallTest {
    /**
     * A POST to a URL given on each call, and a PUT whose path takes an id and whose query comes
     * from a map.
     */
    interface JsonApi {
        @POST
        Call<Map<String, Object>> post(@Url String url, @Body JSONObject body);

        @com.sankuai.meituan.retrofit2.http.PUT("users/{id}/name")
        Call<Map<String, Object>> rename(@com.sankuai.meituan.retrofit2.http.Path("id") String id,
                @com.sankuai.meituan.retrofit2.http.QueryMap Map<String, String> query, @Body JSONObject body);
    }

    private HttpServer server;
    private String base;
    /**
     * One line per request, added on the server's thread, so additions lock the list itself.
     */
    private final List<String> received = new ArrayList<>();
    /**
     * volatile because tests write these on the test thread and the handler reads them on the
     * server's thread.
     */
    private volatile int status = 200;
    private volatile String reply = "{\"code\":0}";

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port; the backlog of 0 leaves it to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] buf = new byte[1024];
                // Reads until end of stream, so bodies longer than 1024 bytes are recorded whole.
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                synchronized (received) {
                    received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                            + " " + exchange.getRequestHeaders().getFirst("Content-Encoding")
                            + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                            + " " + body.toString("UTF-8"));
                }
                byte[] out = reply.getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // The declared length is the reply's byte count, so the client reads a
                // fixed-length body.
                exchange.sendResponseHeaders(status, out.length);
                OutputStream os = exchange.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        // The base ends in a slash so that relative paths join onto it.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        // stop(0) shuts down without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void metricsPostCarriesTheServiceHeadersAndParsesTheReply() throws IOException {
        Retrofit retrofit = RetrofitFactory.createRetrofit(base);
        RequestBody body = RequestBodyBuilder.build("{\"m\":1}".getBytes("UTF-8"), "application/json");

        Response<Object> response = retrofit.create(MetricsRetrofitService.class)
                .postMetricsData(base + "metrics", body).execute();

        assertTrue(response.isSuccessful());
        // JSON numbers come back as Double, so code 0 is compared as 0.0; the recorded line
        // expects Content-Encoding gzip and type application/json.
        assertEquals(0.0, ((Map<?, ?>) response.body()).get("code"));
        assertEquals("POST /metrics gzip application/json {\"m\":1}", received.get(0));
    }

    @Test
    public void jsonObjectBodiesGoOutAsJsonTextAndRelativeUrlsJoinTheBase() throws Exception {
        Retrofit retrofit = RetrofitFactory.createRetrofit(base + "api/");

        // The relative bundles?v=2 is joined to base/api/, giving /api/bundles?v=2 with the query
        // kept.
        Response<Map<String, Object>> response = retrofit.create(JsonApi.class)
                .post("bundles?v=2", new JSONObject().put("scope", "a")).execute();

        assertEquals(200, response.code());
        // A JSONObject body goes out as its JSON text, typed as JSON with UTF-8 and with no
        // Content-Encoding, which is recorded as null.
        assertEquals("POST /api/bundles?v=2 null application/json; charset=UTF-8 {\"scope\":\"a\"}", received.get(0));
    }

    @Test
    public void putFillsThePathSegmentEncodedAndAddsTheQueryMapSkippingNulls() throws Exception {
        Map<String, String> query = new java.util.LinkedHashMap<>();
        query.put("token", "a b");
        query.put("skipped", null);

        // The id 7/x fills one segment, so its slash is sent as %2F; the space in the query value
        // is sent as %20, and the null-valued key adds nothing.
        RetrofitFactory.createRetrofit(base).create(JsonApi.class)
                .rename("7/x", query, new JSONObject().put("n", "z")).execute();

        assertEquals("PUT /users/7%2Fx/name?token=a%20b null application/json; charset=UTF-8 {\"n\":\"z\"}", received.get(0));
    }

    @Test
    public void anErrorStatusLeavesTheBodyUnconverted() throws Exception {
        // Set before the call; the handler reads both on the next request.
        status = 500;
        reply = "not json";

        Response<Map<String, Object>> response = RetrofitFactory.createRetrofit(base).create(JsonApi.class)
                .post("x", new JSONObject()).execute();

        assertFalse(response.isSuccessful());
        assertEquals(500, response.code());
        // With a 500 status the body stays null, so the reply that is not JSON is never parsed.
        assertNull(response.body());
    }

    @Test
    public void anInterceptorRewritesTheRequestAndObservesTheBodyRead() throws Exception {
        final List<Integer> reads = new ArrayList<>();
        // Built by hand so a custom interceptor can sit alongside the URL-connection call factory
        // and the Gson converter.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(base)
                .callFactory(com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory.create())
                .addConverterFactory(com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory.create())
                .addInterceptor(new Interceptor() {
                    @Override
                    public RawResponse intercept(Chain chain) throws IOException {
                        // Appends a query and overrides Content-Encoding before passing the
                        // request on; the recorded line shows both.
                        Request request = chain.request().newBuilder()
                                .url(chain.request().url() + "?from=interceptor")
                                .header("Content-Encoding", "identity").build();
                        // Wrapping the response lets the observer see each read count and the
                        // close, which it records as 0.
                        RawResponseSubject subject = new RawResponseSubject(chain.proceed(request));
                        subject.setInputStreamObserver(new InputStreamObserver() {
                            @Override
                            public void onRead(int count) {
                                reads.add(count);
                            }

                            @Override
                            public void onClose() {
                                reads.add(0);
                            }
                        });
                        return subject;
                    }
                }).build();

        retrofit.create(MetricsRetrofitService.class)
                .postMetricsData(base + "m", RequestBodyBuilder.build("hi".getBytes("UTF-8"), "text/plain")).execute();

        assertEquals("POST /m?from=interceptor identity text/plain hi", received.get(0));
        // The first read returns the whole reply, 10 bytes for {"code":0}, and the last entry is
        // the close.
        assertEquals(Integer.valueOf(reply.length()), reads.get(0));
        assertEquals(Integer.valueOf(0), reads.get(reads.size() - 1));
    }
}
