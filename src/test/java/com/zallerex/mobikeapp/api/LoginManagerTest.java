/*
 * Seeds the user_info preferences file with a stored sign-in, builds a LoginManager and expects it
 * to pick up the stored user id. Afterward, reflection resets the private loginStore on both the
 * manager made here and the app-wide one.
 */
package com.zallerex.mobikeapp.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.gojuno.koptional.None;
import com.gojuno.koptional.Optional;
import com.zallerex.mobikeapp.data.LoginInfo;
import com.zallerex.mobikeapp.mmkv.CipValuePreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    private LoginManager login;

    /** The stored sign-in is shared by every test: it is dropped again. */
    @After
    public void signOut() throws Exception {
        // The store is private, so reflection reaches it, and it is set to None, the empty
        // optional. Both managers are reset so no sign-in survives into the next test.
        Field store = LoginManager.class.getDeclaredField("loginStore");
        store.setAccessible(true);
        ((CipValuePreference<Optional<LoginInfo>>) store.get(login)).setValue(None.INSTANCE);
        ((CipValuePreference<Optional<LoginInfo>>) store.get(InstanceHolderB.getInstance().getLoginManager())).setValue(None.INSTANCE);
    }

    @Test
    public void aSignInKeptByAnOlderVersionSurvivesTheUpgrade() {
        Application app = RuntimeEnvironment.getApplication();
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the values are stored before the
        // manager is built and reads them.
        app.getSharedPreferences("user_info", 0).edit()
                .putString("userid", "u1").putString("mobileno", "13800000000")
                .putString("authtoken", "t1").putString("rsacode", "r1").commit();

        login = new LoginManager(ApiHubHolder.getInstance());

        assertEquals("u1", login.getUserId());
    }
}
