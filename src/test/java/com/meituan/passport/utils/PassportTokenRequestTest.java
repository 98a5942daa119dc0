/*
 * Checks RequestUtils.requestWithToken, which calls the given Func2 with a fingerprint and a token
 * and returns its observable. Each test's Func2 joins both values with a pipe, so the single
 * emitted string shows what was passed. The first test registers a fingerprint plugin and saves a
 * user whose token should come through. The second clears the LoginIdentityPlugin singleton,
 * expects an empty token and then puts the singleton back.
 */
package com.meituan.passport.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.meituan.passport.UserCenter;
import com.meituan.passport.plugins.FingerprintPlugin;
import com.meituan.passport.plugins.LoginIdentityPlugin;
import com.meituan.passport.plugins.PluginManager;
import com.meituan.passport.pojo.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import rx.Observable;
import rx.functions.Func2;

/**
 * A request that needs the sign-in identity gets the registered fingerprint and the session's
 * token together.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportTokenRequestTest {

    @Test
    public void requestWithTokenPassesTheFingerprintAndTheCurrentToken() {
        Context context = RuntimeEnvironment.getApplication();
        PluginManager.getInstance().init(context);
        PluginManager.getInstance().registerFingerprintPlugin(new FingerprintPlugin() {
            @Override
            public String fingerprint() {
                return "fp-1";
            }
        });
        User user = new User();
        user.id = 7;
        user.token = "tok-7";
        // Saving this user makes tok-7 the token the request should pick up, so the joined result
        // reads fp-1|tok-7.
        UserCenter.getInstance(context).saveUser(user, 200);

        // toBlocking().single() waits for the observable and fails unless it emits exactly one
        // item.
        String sent = RequestUtils.requestWithToken(new Func2<String, String, Observable<String>>() {
            @Override
            public Observable<String> call(String fingerprint, String token) {
                return Observable.just(fingerprint + "|" + token);
            }
        }).toBlocking().single();

        assertEquals("fp-1|tok-7", sent);
    }

    @Test
    public void requestWithTokenSendsAnEmptyTokenWithoutIdentityPlugin() {
        PluginManager.getInstance().registerFingerprintPlugin(new FingerprintPlugin() {
            @Override
            public String fingerprint() {
                return "fp-1";
            }
        });
        LoginIdentityPlugin identity = LoginIdentityPlugin.getInstance();
        // Sets the private static instance field to null by reflection, so the request runs with
        // no identity plugin; the old instance was kept just above for restoring.
        ReflectionHelpers.setStaticField(LoginIdentityPlugin.class, "instance", null);
        try {
            String sent = RequestUtils.requestWithToken(new Func2<String, String, Observable<String>>() {
                @Override
                public Observable<String> call(String fingerprint, String token) {
                    return Observable.just(fingerprint + "|" + token);
                }
            }).toBlocking().single();

            // The token part is empty, so the joined string ends right after the pipe.
            assertEquals("fp-1|", sent);
        } finally {
            // Restoring in finally puts the singleton back even when the assertion fails, so later
            // tests see it again.
            ReflectionHelpers.setStaticField(LoginIdentityPlugin.class, "instance", identity);
        }
    }
}
