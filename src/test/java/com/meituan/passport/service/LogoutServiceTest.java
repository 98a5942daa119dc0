/*
 * Runs the logout service against a local stub passport server and checks both outcomes: a token
 * the stub issued ends up invalid there with one successful result, while a token it never issued
 * gives no result and a toast with the network-error tip. Before each test, setUp starts the stub,
 * publishes its address as a system property, and registers network and fingerprint plugins on the
 * plugin manager. The logout helper builds the request and runs the service, waits for the stub to
 * see the request, and then drains the main looper. tearDown clears the property and stops the
 * stub.
 */
package com.meituan.passport.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.clickaction.ClickActionFactory;
import com.meituan.passport.plugins.FingerprintPlugin;
import com.meituan.passport.plugins.NetworkPlugin;
import com.meituan.passport.plugins.PluginManager;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.request.UnionIdRequest;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.passport.PassportServer;

/**
 * Sign-out: the logout request ends the session's token at the passport server; a refused one
 * tells the user and reports no result.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutServiceTest {
    private static final String MOBILE = "13800000000";

    private PassportServer server;
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new PassportServer();
        // The address returned by start() is published under PassportServer.SETTING for the code
        // under test to read; tearDown clears it, so each test gets a fresh server.
        System.setProperty(PassportServer.SETTING, server.start());
        activity = Robolectric.setupActivity(FragmentActivity.class);
        // The plugin manager is given the application context before any plugin is registered on
        // it.
        PluginManager.getInstance().init(activity.getApplicationContext());
        PluginManager.getInstance().registerNetworkPlugin(new NetworkPlugin() {
            @Override
            public RawCall.Factory getCallFactory() {
                // Requests go out over a real URL connection, so they reach the stub's socket.
                return UrlConnectionCallFactory.create();
            }

            @Override
            public int getEnv() {
                return 1;
            }

            @Override
            public List<Interceptor> getInterceptors() {
                // An empty list adds no interceptor to the request chain.
                return Collections.emptyList();
            }
        });
        PluginManager.getInstance().registerFingerprintPlugin(new FingerprintPlugin() {
            @Override
            public String fingerprint() {
                return "fp-1";
            }
        });
        // This is the only account, so issueToken(MOBILE) gives out a token the stub knows, and
        // any literal token string was never issued by it.
        server.addAccount(MOBILE, "secret", "rider");
    }

    @After
    public void tearDown() {
        System.clearProperty(PassportServer.SETTING);
        server.stop();
    }

    /**
     * Wraps each request field in a ClickActionFactory value and runs the service. It then returns
     * whatever the callback collected; the list is still filled in place if results come late.
     */
    private List<Result> logout(String token, int requests) throws InterruptedException {
        UnionIdRequest request = new UnionIdRequest();
        request.token = ClickActionFactory.create(token);
        request.unionId = ClickActionFactory.create("union-1");
        request.type = ClickActionFactory.create(1);
        LogoutService service = new LogoutService();
        service.setActivity(activity);
        service.setRequest(request);
        final List<Result> results = new ArrayList<>();
        // The callback only appends, so the list's size is the number of results reported.
        service.setCallback(results::add);
        service.execute();
        // Polls every 20 ms, at most 100 times (about 2 s), until the stub has counted the given
        // number of requests; on timeout it simply goes on.
        for (int i = 0; i < 100 && server.requestCount() < requests; i++) {
            Thread.sleep(20);
        }
        // The extra 200 ms gives the reply time to arrive before the main looper is drained, which
        // runs the posted callback or toast.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    @Test
    public void logoutEndsTheTokenAtTheServer() throws Exception {
        String token = server.issueToken(MOBILE);

        List<Result> results = logout(token, 1);

        // Exactly one result, marked successful, and the stub no longer accepts the token.
        assertEquals(1, results.size());
        assertTrue(results.get(0).status());
        assertFalse(server.isTokenValid(token));
    }

    @Test
    public void aRefusedLogoutShowsTheNetworkTipAndReportsNoResult() throws Exception {
        // The stub never issued this string, so the logout is refused.
        List<Result> results = logout("ended", 1);

        assertTrue(results.isEmpty());
        // Instead of a result, the user sees the network-error tip as the latest toast.
        assertEquals(activity.getString(R.string.passport_tips_io_error), ShadowToast.getTextOfLatestToast());
    }
}
