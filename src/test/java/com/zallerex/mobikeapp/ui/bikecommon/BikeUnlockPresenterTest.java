/*
 * Wires a BikeUnlockPresenter to the unlock button of an inflated home layout, running under
 * Robolectric where the location permission has not been granted. A tap on the button must open a
 * dialog whose title is the GPS switch string. The main looper is idled once after construction so
 * the click subscription is in place, and once after the click so the dialog exists before
 * ShadowDialog is asked for it.
 */
package com.zallerex.mobikeapp.ui.bikecommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.databinding.DataBindingUtil;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.car.trip.RideTabs;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.databinding.FragmentHomeBinding;
import com.zallerex.mobikeapp.databinding.QrCodeShareBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The scan button: without the location grant a tap asks to switch location on instead of unlocking. */
@RunWith(RobolectricTestRunner.class)
public class BikeUnlockPresenterTest {

    /**
     * Public and static with a no-argument constructor so Robolectric can create it; the two false
     * flags go to ZallerexActivity unchanged.
     */
    public static class Host extends ZallerexActivity {
        public Host() {
            super(false, false);
        }
    }

    @Test
    public void aTapWithoutLocationGrantAsksForLocation() {
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.get() == null) {
            AppContext.init(app);
        }
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // The home layout is inflated with no parent only to get the unlock button binding; it is
        // never attached to the activity.
        FragmentHomeBinding home = DataBindingUtil.inflate(LayoutInflater.from(host), R.layout.fragment_home, null, false);
        QrCodeShareBinding button = home.unlockButtonLayer;
        // The presenter is not kept in a variable; once constructed, it reacts to the button's
        // clicks.
        new BikeUnlockPresenter(host, button, RideTabs.BIKE);
        // the button's clicks are subscribed on the main thread
        shadowOf(Looper.getMainLooper()).idle();

        button.root.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // getLatestDialog returns null when no dialog was shown, so the not-null check fails first
        // if the tap did not open one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView title = dialog.findViewById(R.id.title);
        assertEquals(app.getString(R.string.zallerex_dialog_gps_switch_title), title.getText().toString());
    }
}
