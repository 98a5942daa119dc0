/*
 * Starts a UserCenterImpl against a local PassportServer stub and checks what the start does with
 * the saved user's token. setUp clears the passport singletons by reflection, points requests at
 * the stub through a system property and registers a plain URL-connection network plugin. Each
 * test saves a user through signIn, runs initUser, waits for the server's request count, then
 * checks the tokens on the server and on the device.
 */
package com.meituan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.meituan.passport.plugins.NetworkPlugin;
import com.meituan.passport.plugins.PluginManager;
import com.meituan.passport.pojo.User;
import com.meituan.passport.sso.SsoStorage;
import com.meituan.passport.utils.UserPrefs;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import stubs.passport.PassportServer;

/**
 * The session's token refresh at start: a token not renewed for 30 days is traded at the
 * passport server for a new one, which the session keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {
    private static final String MOBILE = "13800000000";

    private PassportServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The four static fields are nulled so that getInstance builds fresh singletons bound to
        // this test's application and server.
        reset(UserCenter.class, "instance");
        reset(UserCenterImpl.class, "instance");
        reset(UserCenterImpl.class, "appContext");
        reset(UserCenterImpl.class, "userCenter");
        server = new PassportServer();
        System.setProperty(PassportServer.SETTING, server.start());
        app = RuntimeEnvironment.getApplication();
        PluginManager.getInstance().init(app);
        // Requests go out through UrlConnectionCallFactory with no interceptors, so they reach the
        // local stub unchanged.
        PluginManager.getInstance().registerNetworkPlugin(new NetworkPlugin() {
            @Override
            public RawCall.Factory getCallFactory() {
                return UrlConnectionCallFactory.create();
            }

            @Override
            public int getEnv() {
                return 1;
            }

            @Override
            public List<Interceptor> getInterceptors() {
                return Collections.emptyList();
            }
        });
        server.addAccount(MOBILE, "secret", "rider");
    }

    @After
    public void tearDown() {
        System.clearProperty(PassportServer.SETTING);
        server.stop();
    }

    /**
     * Nulls a static field by reflection, whatever its access. A missing name throws and fails
     * setUp.
     */
    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Saves a user with id 1000, MOBILE and the given token as the signed-in session, and returns
     * the shared UserCenter.
     */
    private UserCenter signIn(String token) {
        User user = new User();
        user.id = 1000;
        user.mobile = MOBILE;
        user.token = token;
        UserCenter userCenter = UserCenter.getInstance(app);
        userCenter.saveUser(user, 100);
        return userCenter;
    }

    /** Runs the start and waits until the server answered and the session took the answer. */
    private void startAndAwait(int requests) throws InterruptedException {
        // initUser begins the start check, and the loop below waits for its request to reach the
        // server.
        UserCenterImpl.getInstance().initUser();
        // Runs up to 100 rounds of 50 ms, about five seconds, until the server has seen the wanted
        // number of requests. With 0 wanted, the loop ends at once.
        for (int i = 0; i < 100 && server.requestCount() < requests; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Seeing the request is not enough; the extra 200 ms and the idle pass let the answer be
        // applied to the session.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anOldTokenIsTradedForANewOneThatTheSessionKeeps() throws Exception {
        String old = server.issueToken(MOBILE);
        // Nothing is saved through SsoStorage before this start, and the start still sends a
        // refresh.
        UserCenter userCenter = signIn(old);

        startAndAwait(1);

        String renewed = userCenter.getToken();
        assertNotEquals(old, renewed);
        assertTrue(server.isTokenValid(renewed));
        // The trade also ends the old token on the server.
        assertFalse(server.isTokenValid(old));
        assertTrue(SsoStorage.getTokenUpdateTime(app) > 0);
        assertEquals(renewed, SsoStorage.getSsoToken(app));
        assertTrue(UserPrefs.isMobileSaved(app, MOBILE));
    }

    @Test
    public void aRecentTokenIsNotRefreshedAndARefusedOneIsKept() throws Exception {
        String token = server.issueToken(MOBILE);
        UserCenter userCenter = signIn(token);
        // After this save the start sends no request, as the asserts below expect.
        SsoStorage.save(app, token, 1000);

        startAndAwait(0);
        assertEquals(0, server.requestCount());
        assertEquals(token, userCenter.getToken());

        // Only the implementation singleton is dropped. UserCenter stays the same object, so the
        // userCenter held above sees the new session.
        reset(UserCenterImpl.class, "instance");
        signIn("unknown-token");
        SsoStorage.save(app, "unknown-token", 1000);
        // An update time of 1 puts the last renewal far in the past, so this start sends a refresh
        // for a token the server does not know.
        app.getSharedPreferences("passport_sso", 0).edit().putLong("sso_token_update_time", 1).commit();

        startAndAwait(1);
        assertTrue(server.requestCount() > 0);
        // The refused refresh leaves the saved token in place.
        assertEquals("unknown-token", userCenter.getToken());
    }
}
