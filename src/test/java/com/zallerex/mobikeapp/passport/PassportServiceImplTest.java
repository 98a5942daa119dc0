/*
 * Exercises the account service that ServiceLocator exposes after app start, then follows the
 * intents that two login paths start. The account's startLogin, given the application, starts
 * LoginProxyActivity with FLAG_ACTIVITY_NEW_TASK. UserCenter's startLogin sends an action intent
 * that resolves to LoginActivity. LoginProxyActivity, once set up, starts an intent that also
 * resolves to LoginActivity.
 */
package com.zallerex.mobikeapp.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meituan.passport.UserCenter;
import com.zallerex.mobikeapp.passport.activity.LoginActivity;
import com.zallerex.mobikeapp.passport.activity.LoginProxyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zallerex.android.common.services.ServiceLocator;

/**
 * The app's sign-in service, registered at start: the rider questions answer through it, and
 * its own login opens the sign-in proxy, which, like the passport's login action, leads to the
 * sign-in screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PassportServiceImplTest {

    @Test
    public void accountAsksTheRegisteredPassportAndOpensSignIn() {
        Application app = RuntimeEnvironment.getApplication();
        // No setup registers the service here, so it must already be in place from the
        // application's start under Robolectric; a fresh test application has no signed-in rider.
        assertTrue(ServiceLocator.account.isAvailable());
        assertFalse(ServiceLocator.account.isLoggedIn());

        ServiceLocator.account.startLogin(app);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginProxyActivity.class.getName(), started.getComponent().getClassName());
        // Starting an activity from an application context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is tested bit by bit among the intent's flags.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void passportLoginActionOpensSignIn() {
        Application app = RuntimeEnvironment.getApplication();

        UserCenter.getInstance(app).startLogin(app);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.meituan.android.intent.action.login", started.getAction());
        // The login is started by action alone, so the intent is resolved through the package
        // manager to see which activity the manifest maps it to.
        assertEquals(LoginActivity.class.getName(),
                started.resolveActivity(app.getPackageManager()).getClassName());
    }

    @Test
    public void loginProxyHandsOverToTheSignInScreen() {
        LoginProxyActivity proxy = Robolectric.buildActivity(LoginProxyActivity.class).setup().get();

        Intent started = shadowOf(proxy).getNextStartedActivity();
        // The proxy starts its hand-over during setup, so the started intent is there right after
        // creation.
        assertEquals(LoginActivity.class.getName(),
                started.resolveActivity(proxy.getPackageManager()).getClassName());
    }
}
