/*
 * Exercises two guide screens that wait for a phone setting before an unlock, switching Bluetooth
 * and location through Robolectric shadows. Both screens are started through their Launcher
 * intents with an order id. The tests change the shadow state after setup and then either click
 * the unlock button or pause and resume the activity so it reads the state again. Each test ends
 * by checking that the screen finishes with RESULT_OK.
 */
package com.zallerex.mobikeapp.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideActivitiesTest {
    /**
     * The application context used both to build the launch intents and to get the system services
     * whose shadows the tests switch.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void theBluetoothGuideWaitsForBluetoothThenUnlocksWithOk() {
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        // Bluetooth is off before the screen is built, so the screen stays open after setup.
        shadowOf(manager.getAdapter()).setEnabled(false);
        BluetoothGuideActivity activity = Robolectric.buildActivity(BluetoothGuideActivity.class,
                BluetoothGuideActivity.Launcher.createIntent(app, "order-1")).setup().get();
        assertFalse(activity.isFinishing());

        // No lifecycle call happens between enabling the adapter and the click, so the screen must
        // read the adapter state when the button is pressed.
        shadowOf(manager.getAdapter()).setEnabled(true);
        activity.findViewById(R.id.btn_unlock).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theLocationGuideShowsTheLocationStateAndUnlocksOnceItIsOn() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location is off at first, so the button shows its prompt to turn location on rather than
        // its ready text.
        shadowOf(manager).setLocationEnabled(false);
        ActivityController<LocationGuideActivity> controller = Robolectric.buildActivity(LocationGuideActivity.class,
                LocationGuideActivity.Launcher.createIntent(app, "order-1", "bike-1")).setup();
        LocationGuideActivity activity = controller.get();
        TextView button = activity.findViewById(R.id.btn_unlock);
        assertEquals(activity.getString(R.string.zallerex_force_ble_unlock_location_btn), button.getText().toString());
        // Nothing has been decided yet, so the result is still the default.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        shadowOf(manager).setLocationEnabled(true);
        // Pausing and resuming is the only thing that makes the screen look at location again; the
        // label changes only after this cycle.
        controller.pause().resume();
        assertEquals(activity.getString(R.string.zallerex_force_ble_unlock_location_opened_btn), button.getText().toString());
        // The same button that prompted for location now performs the unlock.
        button.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
