/*
 * Clears the user center singleton by reflection, then starts a login through the manager with a
 * listener that only counts cancels. It cancels twice through the user center and expects a count
 * of exactly 1.
 */
package com.zallerex.mobikeapp.passport.meituan;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.meituan.passport.UserCenter;
import com.zallerex.mobikeapp.data.LoginInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * A Meituan sign-in that the user center reports cancelled reaches the pending listener once, and
 * a later cancel no longer does.
 */
@RunWith(RobolectricTestRunner.class)
public class MeituanLoginManagerTest {

    @Test
    public void cancelReachesThePendingListenerOnce() throws Exception {
        // The static instance field is set to null so that no user center, or listener it holds,
        // left by an earlier test in the same JVM is reused here.
        Field field = UserCenter.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array holds the count because the anonymous listener can only capture
        // effectively final locals.
        int[] cancels = {0};
        MeituanLoginManager manager = new MeituanLoginManager(app);

        manager.startLogin(app, new MeituanLoginManager.MtLoginListener() {
            @Override
            public void onLoginSuccess(LoginInfo loginInfo) {
            }

            @Override
            public void onCancel() {
                cancels[0]++;
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        UserCenter.getInstance(app).cancelLogin();
        // The second cancel comes after the listener has already been told once; the count staying
        // at 1 shows it is not told again.
        UserCenter.getInstance(app).cancelLogin();

        assertEquals(1, cancels[0]);
    }
}
