/*
 * Checks that ApplyFreeDepositActivity resolves from the manifest. It also calls the private
 * updateFailButtons by reflection on an activity that is built but never created, giving it a
 * disabled name field and three separate TextViews, and checks which buttons show for code 103.
 */
package com.zallerex.mobikeapp.activity.pay;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The credit application screen opens from the manifest. Its onCreate asks the passport's status,
 * which reads the hidden register-info store, so the form is not created here.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplyFreeDepositActivityTest {

    @Test
    public void theManifestOpensTheApplicationScreen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyFreeDepositActivity.class);
        // resolveActivity returns null when no manifest entry matches, and the next line would
        // then fail with a NullPointerException instead of an assertion.
        ComponentName screen = intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        assertEquals(ApplyFreeDepositActivity.class.getName(), screen.getClassName());
    }

    @Test
    public void code103WithTheNameLockedOffersEditAgainAndPutCash() throws Exception {
        // get() without setup never calls onCreate, so no layout exists and any field the method
        // reads has to be filled in by hand.
        ApplyFreeDepositActivity activity = Robolectric.buildActivity(ApplyFreeDepositActivity.class).get();
        EditText username = new EditText(activity);
        // A disabled name field gives the locked-name case; it goes into the private etUsername
        // field because no layout was inflated.
        username.setEnabled(false);
        Field field = ApplyFreeDepositActivity.class.getDeclaredField("etUsername");
        field.setAccessible(true);
        field.set(activity, username);
        TextView editAgain = new TextView(activity);
        TextView putCash = new TextView(activity);
        TextView knowIt = new TextView(activity);

        // The private method is looked up by its exact parameter types, so a changed signature
        // makes this throw NoSuchMethodException.
        Method update = ApplyFreeDepositActivity.class.getDeclaredMethod("updateFailButtons",
                int.class, TextView.class, TextView.class, TextView.class);
        update.setAccessible(true);
        update.invoke(activity, 103, editAgain, putCash, knowIt);

        assertEquals(View.VISIBLE, editAgain.getVisibility());
        assertEquals(View.VISIBLE, putCash.getVisibility());
        assertEquals(View.GONE, knowIt.getVisibility());
    }
}
