/*
 * Runs two terms-consent activities under Robolectric and checks how each one closes. The first is
 * built from TosConsentActivity's intent factory, with a country extra added. The second is built
 * from a TosInfo. Both tests click real layout buttons, then check whether the screen is
 * finishing, its result code or the stored preference. The second test idles the main looper after
 * each click so that the refusal dialog and its skip action have run. findByText walks the
 * dialog's view tree to find the skip control by its string resource.
 */
package com.zallerex.mobikeapp.ui.tos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.TosInfo;
import com.zallerex.mobikeapp.model.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The terms screens: agreeing to the terms of a new country records it as the last visit; skipping
 * changed terms after refusing them leaves the screen without a result.
 */
@RunWith(RobolectricTestRunner.class)
public class TosConsentScreensTest {

    @Test
    public void agreeingToTheNewCountrysTermsRecordsItAsTheLastVisit() {
        // The factory is given the concrete activity class to target, so this intent opens
        // LocationChangedTosContentActivity. The extra added next is the value the agree click
        // must store.
        Intent intent = TosConsentActivity.Companion.createIntent("http://localhost/terms",
                LocationChangedTosContentActivity.class, "Terms");
        intent.putExtra(LocationChangedTosContentActivity.CURRENT_COUNTRY_KEY, 7);
        // setup() runs create, start and resume, so the agree button is laid out and clickable.
        // The screen must not finish on its own before the click.
        Activity activity = Robolectric.buildActivity(LocationChangedTosContentActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_agree_terms).performClick();

        assertTrue(activity.isFinishing());
        // The lookup returns 7 rather than the default 0 only if the agree click wrote the country
        // extra under this key.
        assertEquals(7, AppPreferences.getInstance().getInt("com.zallerex.pref.login.lastvisit", 0));
    }

    @Test
    public void skippingChangedTermsAfterRefusingClosesTheScreenWithoutAResult() {
        TosInfo info = new TosInfo(1, 2, "changed", "Terms", "http://localhost/terms", null, false);
        Activity activity = Robolectric.buildActivity(TosChangedConsentActivity.class,
                TosChangedConsentActivity.Companion.createIntent(info)).setup().get();

        activity.findViewById(R.id.btn_disagree_terms).performClick();
        // Idling runs the work the disagree click posted, so the refusal dialog is showing before
        // it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The skip control is found by its text, starting at the window's decor view so that every
        // view inside the dialog is searched.
        View skip = findByText(dialog.getWindow().getDecorView(), activity.getString(R.string.zallerex_tos_change_skip));
        assertNotNull(skip);
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        // RESULT_CANCELED is also an activity's default result code, so this checks that skipping
        // set no other result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * Depth-first search that returns the first TextView, which includes buttons, whose text
     * equals the given string. contentEquals compares against any CharSequence, including styled
     * text. Returns null when no view in the tree matches.
     */
    private static View findByText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
