/*
 * Launches the app as the launcher does: the package's launch intent starts SplashActivity, and
 * the intent the splash then starts opens MainTabActivity. One test checks that the home tab
 * fragment is resumed and shown. The other signs a rider in through stored preferences, clicks the
 * scan button and looks for the scanner among the started activities. Sign-in lives in a shared
 * login manager, so the After method clears it after each test.
 */
package com.zallerex.mobikeapp.ui.maintab;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.gojuno.koptional.None;
import com.gojuno.koptional.Optional;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.riding.QRCodeScannerActivity;
import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.api.LoginManager;
import com.zallerex.mobikeapp.data.LoginInfo;
import com.zallerex.mobikeapp.mmkv.CipValuePreference;
import com.zallerex.mobikeapp.splash.SplashActivity;
import com.zallerex.mobikeapp.ui.home.HomeFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** The main screen as the launcher opens it: the splash's own intent, the home tab shown. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    /** The rider allows location when the main screen asks; it then waits up to 3 s for a fix. */
    private MainTabActivity openFromSplash() {
        // Location permissions are granted before launch, so the main screen's request is answered
        // at once.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The package's own launch intent gives the splash the action and category it gets on a
        // real launch.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The splash's next started intent carries whatever it sets for the main screen and is
        // passed on unchanged.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
        // Four simulated seconds covers the three-second wait for a location and the posts that
        // follow it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return main;
    }

    /**
     * Searches the activity's top-level fragments for the home tab; returns null when none is
     * attached, which the tests treat as a failure.
     */
    private static HomeFragment home(MainTabActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        return null;
    }

    /** The session is the app's one for every test: the rider's stored sign-in is dropped again. */
    @After
    public void signOut() throws Exception {
        // The login store is a private field reached by reflection; setting it to None clears the
        // rider from the same shared login manager the app uses.
        Field store = LoginManager.class.getDeclaredField("loginStore");
        store.setAccessible(true);
        ((CipValuePreference<Optional<LoginInfo>>) store.get(InstanceHolderB.getInstance().getLoginManager())).setValue(None.INSTANCE);
    }

    @Test
    public void theSplashOpensTheMainScreenOnItsHomeTab() {
        MainTabActivity main = openFromSplash();

        HomeFragment home = home(main);
        // The null check comes first, so a missing fragment fails the assertion instead of
        // throwing.
        assertTrue("the home tab is resumed", home != null && home.isResumed());
        assertTrue("the home tab shows", home.getView().isShown());
    }

    /**
     * A signed-in rider with the camera granted: the scan button's unlock check stops at the hidden
     * API client, its progress dialog closes, and the button opens the scanner all the same.
     */
    @Test
    public void theScanButtonOpensTheScanner() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Writes a login record under the key login into the API preference file. commit writes
        // synchronously, so loadLoginInfo right after reads it back and the app counts the rider
        // as signed in.
        app.getSharedPreferences(app.getPackageName() + "_api", 0).edit()
                .putString("login", "{\"some\":{\"userid\":\"u1\",\"mobileno\":\"13800000000\",\"accesstoken\":\"t1\",\"rsacode\":\"r1\"}}").commit();
        InstanceHolderB.getInstance().getLoginManager().loadLoginInfo();
        MainTabActivity main = openFromSplash();
        // The scan button is taken as the view two levels above the QR code icon, so the click
        // lands on that container rather than on the image.
        View scan = (View) home(main).getView().findViewById(R.id.qrcode).getParent().getParent();

        scan.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(main).getNextStartedActivity();
        // Pops started intents one by one until the scanner's component shows up, because other
        // activities may start first. An intent with no component is compared as null and skipped.
        while (next != null && !QRCodeScannerActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        assertNotNull("the scanner opens", next);
        // The latest dialog is the unlock check's progress dialog; after the click's looper run it
        // must be closed.
        assertFalse("the check's progress dialog is closed", ShadowDialog.getLatestDialog().isShowing());
    }
}
