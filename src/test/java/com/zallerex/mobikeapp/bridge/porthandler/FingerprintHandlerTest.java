/*
 * Checks FingerprintHandler's answer to the page with and without a KnbAppEnvironment provider,
 * capturing status and data from the callback in a one-element array.
 */
package com.zallerex.mobikeapp.bridge.porthandler;

import static org.junit.Assert.assertEquals;

import com.sankuai.meituan.android.knb.KnbAppEnvironment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class FingerprintHandlerTest {

    @After
    public void clearEnvironment() {
        // The provider is static, so clearing it after each test keeps the proxy from reaching
        // other tests.
        KnbAppEnvironment.setProvider(null);
    }

    @Test
    public void thePageGetsTheFingerprintOfTheWebEnvironment() {
        String[] answer = new String[1];
        // With no provider the page still gets status 0, with an empty fingerprint.
        new FingerprintHandler().handle(null, (status, msg, data) -> answer[0] = status + " " + data);
        assertEquals("0 {\"fingerprint\":\"\"}", answer[0]);

        // A dynamic proxy implements InfoProvider without writing out each method. getFingerprint
        // answers "fp-1" and every other method answers "".
        KnbAppEnvironment.setProvider((KnbAppEnvironment.InfoProvider) Proxy.newProxyInstance(
                KnbAppEnvironment.InfoProvider.class.getClassLoader(), new Class<?>[]{KnbAppEnvironment.InfoProvider.class},
                (proxy, method, args) -> method.getName().equals("getFingerprint") ? "fp-1" : ""));
        new FingerprintHandler().handle(null, (status, msg, data) -> answer[0] = status + " " + data);
        assertEquals("0 {\"fingerprint\":\"fp-1\"}", answer[0]);
    }
}
