/*
 * Runs requests through SignInterceptor inside an OkHttpClient whose last interceptor captures the
 * rewritten request and answers with an empty 200, so no connection is made. The tests check that
 * a GET gains client_id=android and a 32-hex-digit sign in its query, and that the sign changes
 * with the query and with the accesstoken header. A form POST must drop blank fields and get
 * client_id and sign in its body instead of the URL, and a JSON POST body must pass through
 * unchanged.
 */
package com.zallerex.app.network.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.junit.Test;

public class SignInterceptorTest {

    /**
     * Set by the capturing interceptor on each call and read by sign right after execute, so it
     * only ever holds the latest request.
     */
    private Request sent;

    /** Runs the request through SignInterceptor and keeps what it hands on; nothing leaves the machine. */
    private Request sign(Request request) throws IOException {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor())
                .addInterceptor(chain -> {
                    sent = chain.request();
                    return new Response.Builder().request(sent).protocol(Protocol.HTTP_1_1).code(200)
                            .message("OK").body(ResponseBody.create(MediaType.parse("text/plain"), "")).build();
                })
                .build();
        // Closing the response releases its empty body.
        client.newCall(request).execute().close();
        return sent;
    }

    @Test
    public void getRequestGetsClientIdAndASignOverItsQueryAndToken() throws IOException {
        Request a = sign(new Request.Builder().url("http://127.0.0.1/api?x=1").header("accesstoken", "t1").build());
        Request b = sign(new Request.Builder().url("http://127.0.0.1/api?x=2").header("accesstoken", "t1").build());
        Request c = sign(new Request.Builder().url("http://127.0.0.1/api?x=1").header("accesstoken", "t2").build());

        assertEquals("android", a.url().queryParameter("client_id"));
        assertTrue(a.url().queryParameter("sign").matches("[0-9a-f]{32}"));
        // b differs from a only in x and c only in the token, so unequal signs show that both of
        // them feed into the sign.
        assertNotEquals(a.url().queryParameter("sign"), b.url().queryParameter("sign"));
        assertNotEquals(a.url().queryParameter("sign"), c.url().queryParameter("sign"));
    }

    @Test
    public void postFormDropsBlankFieldsAndAddsClientIdAndSign() throws IOException {
        FormBody body = new FormBody.Builder().add("orderId", "42").add("note", "").build();
        Request signed = sign(new Request.Builder().url("http://127.0.0.1/pay").post(body).build());

        FormBody out = (FormBody) signed.body();
        // orderId is kept, the blank note is dropped, and client_id and sign are appended in that
        // order: 1 + 2 = 3 fields.
        assertEquals(3, out.size());
        assertEquals("orderId", out.name(0));
        assertEquals("client_id", out.name(1));
        assertEquals("android", out.value(1));
        assertEquals("sign", out.name(2));
        assertTrue(out.value(2).matches("[0-9a-f]{32}"));
        // For a form POST the sign goes into the body, not the query.
        assertNull(signed.url().queryParameter("sign"));
    }

    @Test
    public void postJsonKeepsItsBody() throws IOException {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), "{\"orderId\":\"42\"}");
        Request signed = sign(new Request.Builder().url("http://127.0.0.1/pay").post(body).build());

        // Reading the body back shows the interceptor neither dropped nor re-encoded the JSON.
        Buffer out = new Buffer();
        signed.body().writeTo(out);
        assertEquals("{\"orderId\":\"42\"}", out.readUtf8());
    }
}
