/*
 * Shows InfoErrorFragment in a plain activity's content area through a FragmentAction, using a
 * provider that supplies the page and the tag info. The test then checks the text shown and what
 * the button for another way reports to the listener.
 */
package com.meituan.android.yoda.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.fragment.BaseFragment;
import com.meituan.android.yoda.fragment.InfoErrorFragment;
import com.meituan.android.yoda.RecordingCallback;
import com.meituan.android.yoda.interfaces.FragmentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A page shown in the verification screen's container: the information-error page shows its
 * message, and "verify another way" asks the flow's listener for the list of types.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoErrorPageTest {

    @Test
    public void chooseAnotherWayAsksForTheListOfTypes() {
        RecordingCallback listener = new RecordingCallback();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The message is set through a static setter before the page exists, and the page must
        // show it once it is shown.
        InfoErrorFragment.setMessage("The details do not match");
        // The page is shown for request code rc-3, with android.R.id.content as container and the
        // recording listener.
        new FragmentAction(new FragmentProvider<BaseFragment>() {
            @Override
            public int getType() {
                return 2147483642;
            }

            @Override
            public BaseFragment createFragment() {
                return new InfoErrorFragment();
            }

            @Override
            public String getTag() {
                return "info";
            }
        }).show(0, "rc-3", activity, android.R.id.content, listener, null);
        // The page is added to the activity only after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("info"));
        TextView message = activity.findViewById(R.id.yoda_error_textView1);
        assertEquals("The details do not match", message.getText().toString());
        // The click reaches the listener synchronously, so no wait is needed before the checks.
        activity.findViewById(R.id.yoda_error_choose_other_type).performClick();
        assertEquals("rc-3", listener.requestCode);
        // Choosing another way arrives as onNextVerify with type Integer.MAX_VALUE, the type the
        // confirm list page is shown with in VerifyPagesTest.
        assertEquals(Integer.MAX_VALUE, listener.nextType);
    }
}
