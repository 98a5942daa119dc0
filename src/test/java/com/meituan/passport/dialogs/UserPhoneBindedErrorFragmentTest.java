/*
 * Shows the phone-bound error dialog on a bare activity, clicks the button whose text is the
 * registered-it-myself answer, and checks that the observable returned by show emits 1.
 */
package com.meituan.passport.dialogs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The phone-bound dialog tells which answer the user picked: 1 for registered it myself, 2 for
 * never registered it.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPhoneBindedErrorFragmentTest {

    @Test
    public void registeredItMyselfEmitsOne() {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        ArrayList<Integer> picked = new ArrayList<>();
        UserPhoneBindedErrorFragment.show("bound", activity).subscribe(picked::add);
        // Runs pending main-looper work so the dialog fragment is attached and its dialog built
        // before the lookup below, which would otherwise find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        View root = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("binded"))
                .getDialog().getWindow().getDecorView();
        ArrayList<View> buttons = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the phrase, ignoring case, and
        // the first match is the one clicked.
        root.findViewsWithText(buttons, "I registered it myself", View.FIND_VIEWS_WITH_TEXT);
        buttons.get(0).performClick();
        // get(0) throws if nothing was emitted, so the click has to deliver its answer before this
        // line.
        assertEquals(1, (int) picked.get(0));
    }
}
