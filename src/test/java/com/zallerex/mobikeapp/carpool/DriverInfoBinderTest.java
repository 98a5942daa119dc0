/*
 * Checks that DriverInfoBinder, given a card view and a callback for a phone number, fills the
 * card's text views from a DriverInfo and wires the call view to that callback. No layout is
 * inflated: a bare FrameLayout holds views carrying the ids the binder looks up, so only the ids
 * matter, not their arrangement. The DriverInfo is parsed from JSON by Gson, so the keys must
 * match the class's field names. onCarpoolResult does the binding, and a later click on the call
 * view hands the driver's number to the callback exactly once.
 */
package com.zallerex.mobikeapp.carpool;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.car.api.response.DriverInfo;
import com.zallerex.view.ripple.RippleForegroundImageView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The ride page shows the assigned driver and calls the driver's number from its call button. */
@RunWith(RobolectricTestRunner.class)
public class DriverInfoBinderTest {
    @Test
    public void showsTheDriverAndCallsTheirNumber() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout card = new FrameLayout(activity);
        // Each of these ids gets a plain TextView, enough for the binder to set text on it.
        int[] textIds = {R.id.ridehailing_inprogress_driver_name, R.id.ridehailing_inprogress_driver_provider,
                R.id.ridehailing_inprogress_driver_car, R.id.ridehailing_inprogress_driver_plate,
                R.id.ridehailing_inprogress_driver_level};
        for (int id : textIds) {
            TextView text = new TextView(activity);
            text.setId(id);
            card.addView(text);
        }
        ImageView avatar = new ImageView(activity);
        avatar.setId(R.id.ridehailing_inprogress_driver_avatar);
        card.addView(avatar);
        // The call view is a RippleForegroundImageView; its click is fired further down.
        RippleForegroundImageView call = new RippleForegroundImageView(activity);
        call.setId(R.id.ridehailing_inprogress_driver_call);
        card.addView(call);
        // Recording every number the callback receives lets the test check both how many calls
        // there were and what they carried.
        final List<String> called = new ArrayList<>();
        DriverInfoBinder binder = new DriverInfoBinder(card, new Function1<String, Unit>() {
            @Override
            public Unit invoke(String phoneNo) {
                called.add(phoneNo);
                // A Kotlin Function1 returning Unit must hand back Unit.INSTANCE when called from
                // Java.
                return Unit.INSTANCE;
            }
        });
        // vendorDriverLogo supplies the provider text, vehicleColor and modelName the car line,
        // licenseNo the plate, and driverRate the level.
        DriverInfo driver = new Gson().fromJson("{\"name\":\"Li\",\"vendorDriverLogo\":\"Fleet\",\"vehicleColor\":\"White\","
                + "\"modelName\":\"Sedan\",\"licenseNo\":\"A12345\",\"driverRate\":\"4.9\",\"phoneNo\":\"13800000000\"}", DriverInfo.class);

        binder.onCarpoolResult(driver);

        assertEquals("Li", text(card, R.id.ridehailing_inprogress_driver_name));
        // When a vendor value is present, the provider text is wrapped in parentheses and made
        // visible.
        assertEquals("(Fleet)", text(card, R.id.ridehailing_inprogress_driver_provider));
        assertEquals(View.VISIBLE, card.findViewById(R.id.ridehailing_inprogress_driver_provider).getVisibility());
        // The colour and model are joined with a middle dot and a space on each side.
        assertEquals("White · Sedan", text(card, R.id.ridehailing_inprogress_driver_car));
        assertEquals("A12345", text(card, R.id.ridehailing_inprogress_driver_plate));
        assertEquals("4.9", text(card, R.id.ridehailing_inprogress_driver_level));
        call.performClick();
        // One click must produce exactly one callback.
        assertEquals(1, called.size());
        assertEquals("13800000000", called.get(0));
    }

    /**
     * This throws ClassCastException if the id belongs to a view that is not a TextView.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }
}
