/*
 * Walks the deposit step under Robolectric. A location fix is stored first, and the pay card's
 * click puts the activity's contentView into the bottom sheet. The channel list is then laid out
 * so its rows can be clicked, and the chosen channel follows each click. Paying reaches no server,
 * so the test polls the main looper until a toast appears, then checks that the screen stays open
 * with the pay button enabled.
 */
package com.zallerex.mobikeapp.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.infrastructure.location.LocationServices;
import com.zallerex.infrastructure.location.baiduimpl.BaiduLocationProvider;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.util.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The deposit step: the pay card opens the sheet of payment channels, which pays through the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class RegisterFreeTryOutActivityTest {

    @Test
    public void thePayCardOpensTheChannelSheetAndAFailedPaymentLeavesTheScreenOpen() throws Exception {
        // A fix left by another test may lie outside China, which sends the user to the membership screen.
        ((BaiduLocationProvider) LocationServices.getLocationProvider()).getLocationStore()
                .setValue(new Location(39.9, 116.4, CoordinateType.GCJ02, null, null, null, "0"));
        RegisterFreeTryOutActivity activity = Robolectric.buildActivity(RegisterFreeTryOutActivity.class).setup().get();
        // Without a deposit config there is no free try-out to choose.
        assertEquals(View.GONE, activity.findViewById(R.id.free).getVisibility());

        activity.findViewById(R.id.pay_btn).performClick();
        BottomSheetLayout sheet = activity.findViewById(R.id.bottomsheet);
        assertSame(activity.contentView, sheet.getSheetView());

        RecyclerView channels = activity.contentView.findViewById(R.id.pay_approach_list);
        // A RecyclerView creates no child rows until it is measured and laid out. The list is
        // therefore measured and given a 1000 by 1000 box before getChildAt is used.
        channels.measure(0, 0);
        channels.layout(0, 0, 1000, 1000);
        assertEquals(2, channels.getAdapter().getItemCount());
        // Row 1 selects WX_PAY and row 0 selects ALI_PAY, so these checks depend on the order of
        // the two channels in the adapter.
        channels.getChildAt(1).performClick();
        assertEquals(AccountManager.PayApproach.WX_PAY, activity.getSelectedApproach());
        channels.getChildAt(0).performClick();
        assertEquals(AccountManager.PayApproach.ALI_PAY, activity.getSelectedApproach());

        activity.mPayBtn.performClick();
        // No server answers the deposit order here: the payment fails and the screen stays.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.mPayBtn.isEnabled());
        assertFalse(activity.isFinishing());
    }
}
