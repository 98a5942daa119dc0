/*
 * Signs a user in through UserCenter and takes the detail intent from the drawer's user-info menu
 * entry. It then starts UserDetailActivity with that intent and reads the masked phone from the
 * adapter's fourth row. The adapter is attached late, so the test polls the main looper until it
 * appears. The After hook clears the saved user so later tests start signed out.
 */
package com.zallerex.mobikeapp.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.adapter.MenuEntryFactory;
import com.zallerex.mobikeapp.adapter.UserDetailAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    @After
    public void signOut() {
        // Saving a null user clears the stored sign-in, which would otherwise carry over into
        // other tests through the shared UserCenter instance.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).saveUser(null, 0);
    }

    /** The drawer's user row opens the user detail screen, which lists the signed-in phone masked. */
    @Test
    public void drawerUserRowOpensDetailWithTheMaskedPhone() throws Exception {
        User user = new User();
        user.token = "t";
        user.mobile = "13812345678";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).saveUser(user, 200);
        Intent detail = MenuEntryFactory.createUserInfoEntry(RuntimeEnvironment.getApplication()).getIntent();
        assertEquals(UserDetailActivity.class.getName(), detail.getComponent().getClassName());

        UserDetailActivity activity = Robolectric.buildActivity(UserDetailActivity.class, detail).setup().get();
        ListView list = activity.findViewById(R.id.list_user_detail_info);
        // The rows are attached once a background read of the stored prerogatives ends.
        for (int i = 0; i < 50 && list.getAdapter() == null; i++) {
            // Each pass sleeps 20 ms so the background read can finish, then drains the main
            // looper so the posted result attaches the adapter. Fifty passes cap the wait near 50
            // × 20 = 1000 ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        UserDetailAdapter adapter = (UserDetailAdapter) list.getAdapter();

        // Row index 3 holds the phone. The 11-digit number keeps its first three and last four
        // digits, so 13812345678 becomes 138****5678.
        assertEquals("138****5678", adapter.findItemByIndex(3).content);
    }
}
