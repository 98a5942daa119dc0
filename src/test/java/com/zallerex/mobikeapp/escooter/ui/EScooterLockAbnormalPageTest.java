/*
 * Opens EScooterLockAbnormalPage as a parent screen does for each of three lock refusals, then
 * drives it under Robolectric. launch builds a parent activity, calls the matching companion
 * launcher and rebuilds the page from the intent the parent started for a result. The tests read
 * the title and button visibility, click buttons and inspect the result code or the alert, idling
 * the main looper so posted work runs. texts and clickText walk a dialog's view tree, because the
 * alert's message and confirm button are found only by their text.
 */
package com.zallerex.mobikeapp.escooter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.PriceConfig;
import com.zallerex.mobikeapp.escooter.api.EScooterApiHolderKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The page a refused lock opens: it names the reason, its OK sends the rider back to park, and
 * locking anyway first asks to pay the zone's penalty.
 */
@RunWith(RobolectricTestRunner.class)
public class EScooterLockAbnormalPageTest {

    /** Opens the page as the lock presenter does for a refusal of the given code (1 to 3). */
    private static EScooterLockAbnormalPage launch(int code) {
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        if (code == 1) {
            EScooterLockAbnormalPage.Companion.launchNotInParkingLot(parent, "S1", 120);
        } else if (code == 2) {
            EScooterLockAbnormalPage.Companion.launchNoParking(parent, "S1", 120);
        } else {
            EScooterLockAbnormalPage.Companion.launchOutOfCity(parent, "S1", 120);
        }
        // Each launcher is expected to use its refusal code as the request code, and this
        // assertion checks that before the page is built from the started intent.
        ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
        assertEquals(code, started.requestCode);
        return Robolectric.buildActivity(EScooterLockAbnormalPage.class, started.intent).setup().get();
    }

    /**
     * Concatenates the text of every TextView in the tree depth-first, one per line; a TextView
     * ends the descent, and a view that is neither a TextView nor a ViewGroup gives an empty
     * string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void aNoParkingAreaIsNamedAndCannotBeLockedAnyway() {
        EScooterLockAbnormalPage page = launch(2);

        assertEquals(page.getString(R.string.zallerex_ebike_abnormal_return_forbid_parking),
                ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.btn_can_not_to_parking).getVisibility());
    }

    @Test
    public void okOutsideAParkingAreaSendsTheRiderBackToPark() {
        EScooterLockAbnormalPage page = launch(1);
        assertEquals(View.VISIBLE, page.findViewById(R.id.btn_can_not_to_parking).getVisibility());

        page.findViewById(R.id.btn_ok).performClick();

        // The OK button is expected to set result code 10 and finish the page at once.
        assertEquals(10, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void lockingOutsideTheOperationAreaAnywayAsksToPayItsPenalty() {
        // The price config is stored before the page opens so that the alert's message can be
        // formatted from it; the expected amount "S$5" comes from this config.
        EScooterApiHolderKt.getEscooterApi().priceConfigStore()
                .setValue(new PriceConfig("", "", "", 0, 0, 0, 500, 300, ""));
        EScooterLockAbnormalPage page = launch(3);

        page.findViewById(R.id.btn_can_not_to_parking).performClick();
        // The alert is shown through posted work, so the looper is idled before ShadowDialog is
        // asked for the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertTrue(texts(alert.getWindow().getDecorView()).contains(
                page.getString(R.string.zallerex_escooter_force_lock_alert_message, "S$5")));
    }

    /** No trip is riding: the close fails as a request would, and the alert closes. */
    @Test
    public void lockingAnywayWithoutARideClosesTheAlert() {
        EScooterLockAbnormalPage page = launch(1);
        page.findViewById(R.id.btn_can_not_to_parking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog alert = ShadowDialog.getLatestDialog();

        assertTrue(clickText(alert.getWindow().getDecorView(), page.getString(R.string.zallerex_confirm)));
        // Confirming starts the forced close; with no ride, its failure path runs during this idle
        // and dismisses the alert.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(alert.isShowing());
    }

    /**
     * Searches the tree depth-first for a TextView whose text equals the given string and returns
     * that view's performClick result. A match whose click reports false does not end the search
     * among its siblings, and false overall means no click was handled.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
