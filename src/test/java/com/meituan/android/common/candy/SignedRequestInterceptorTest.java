/*
 * Runs requests through SignedRequestInterceptor inside a real OkHttpClient and checks what comes
 * out the other side. A second interceptor, added after the signer, records the outgoing request
 * and answers 200 itself, so no call reaches the network. AesCipher.mtgDid is static and one test
 * sets it; the @After reset stops it from leaking into the test that expects no mtgdid header.
 */
package com.meituan.android.common.candy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.meituan.android.common.mtguard.AesCipher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class SignedRequestInterceptorTest {

    @After
    public void clearDeviceId() {
        AesCipher.mtgDid = null;
    }

    /** Sends the request through the signing interceptor and answers it on this side; the request as it went out. */
    private static Request send(SignedRequestInterceptor signer, Request request) throws Exception {
        // AtomicReference carries the request out of the lambda, which can only capture
        // effectively final locals.
        final AtomicReference<Request> seen = new AtomicReference<>();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(signer)
                .addInterceptor(chain -> {
                    seen.set(chain.request());
                    return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                            .code(200).message("OK").body(ResponseBody.create(null, "")).build();
                })
                .build();
        // close releases the response body; the captured request is all the test needs.
        client.newCall(request).execute().close();
        return seen.get();
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes());
        // Signum 1 makes BigInteger read the digest as non-negative, and %032x pads to 32 hex
        // digits so a leading zero byte is kept.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void requestGoesOutWithTheSigningParameters() throws Exception {
        SignedRequestInterceptor signer = new SignedRequestInterceptor(RuntimeEnvironment.getApplication());
        signer.setVersion(CandyVersion.Ver1_1);
        AesCipher.mtgDid = "did-1";
        Request request = new Request.Builder().url("http://127.0.0.1/api/unlock?bikeId=B1")
                .header("User-Agent", "bike/1.0")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"a\":1}"))
                .build();

        Request sent = send(signer, request);

        HttpUrl url = sent.url();
        assertEquals("B1", url.queryParameter("bikeId"));
        // With Ver1_1 the request carries __skvs=1.1 and __skua as the MD5 of the User-Agent, and
        // __skts and __skno are checked only for presence; bikeId and the POST method survive
        // unchanged.
        assertEquals("1.1", url.queryParameter("__skvs"));
        assertEquals(md5("bike/1.0"), url.queryParameter("__skua"));
        assertNotNull(url.queryParameter("__skts"));
        assertNotNull(url.queryParameter("__skno"));
        assertEquals("did-1", sent.header("mtgdid"));
        assertEquals("POST", sent.method());
    }

    @Test
    public void firstVersionLeavesTheVersionOut() throws Exception {
        SignedRequestInterceptor signer = new SignedRequestInterceptor(RuntimeEnvironment.getApplication());
        Request sent = send(signer, new Request.Builder().url("http://127.0.0.1/api/status").build());

        // With no setVersion call and no device id, neither __skvs nor the mtgdid header is added,
        // but __skno still is.
        assertNull(sent.url().queryParameter("__skvs"));
        assertNotNull(sent.url().queryParameter("__skno"));
        assertNull(sent.header("mtgdid"));
    }
}
