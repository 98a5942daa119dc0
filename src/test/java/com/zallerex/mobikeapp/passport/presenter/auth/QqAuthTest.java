/*
 * Installs a recording auth listener on the shared holder and creates the QQ presenter through the
 * factory on a bare activity. It then feeds the presenter two activity results: a cancel, then an
 * OK that carries a token response. Each listener callback appends a string to events, so the
 * asserts check both the order and the number of calls. tearDown clears the holder's listener so
 * later tests in the same JVM do not report into this test's list.
 */
package com.zallerex.mobikeapp.passport.presenter.auth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * QQ sign-in as the sign-in screen starts it: the auth listener hears each step, and a failed
 * step ends the sign-in with a failure of the QQ type.
 */
@RunWith(RobolectricTestRunner.class)
public class QqAuthTest {
    /**
     * Callbacks record plain strings in arrival order, and the asserts compare by index, so an
     * extra or reordered call fails the test.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        AuthListenerHolder.INSTANCE.setListener(null);
    }

    @Test
    public void signInReportsItsStepsToTheListener() {
        AuthListenerHolder.INSTANCE.setListener(new AuthListener() {
            @Override
            public void onFailure(int presenterId, int errorCode, Throwable throwable) {
                events.add("failure " + presenterId + " " + errorCode);
            }

            @Override
            public void onStatusChanged(int status) {
                events.add("status " + status);
            }

            @Override
            public void onProgress(int total, int current) {
                events.add("progress " + total + " " + current);
            }

            @Override
            public void onSuccess(int presenterId, int transNo, Map<String, String> message) {
                events.add("success " + presenterId);
            }
        });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The same type number is expected back inside the status, failure and progress strings
        // asserted below.
        int qq = AuthFactory.Companion.getQqType();
        AuthPresenter auth = new AuthFactory().createAuth(activity, qq);

        auth.attach(activity);
        auth.onActivityResult(11101, Activity.RESULT_CANCELED, null);
        // The OK result carries the response as a JSON string under key_response.
        auth.onActivityResult(11101, Activity.RESULT_OK, new Intent().putExtra("key_response",
                "{\"access_token\":\"t\",\"expires_in\":\"7776000\",\"openid\":\"o\"}"));

        // Exactly four events arrive, in this order: status, failure with code -1, progress,
        // failure with code -1. No success comes even for the OK result with a token.
        assertEquals("status " + qq, events.get(0));
        assertEquals("failure " + qq + " -1", events.get(1));
        assertEquals("progress " + qq + " -1", events.get(2));
        assertEquals("failure " + qq + " -1", events.get(3));
        assertEquals(4, events.size());
    }
}
