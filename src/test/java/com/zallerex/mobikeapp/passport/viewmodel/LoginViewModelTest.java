/*
 * Drives the login view model without an activity. One test collects countdown labels through a
 * forever observer while pumping the main looper. The other sends codes for an empty and a
 * too-short number and reads the error and loading live data.
 */
package com.zallerex.mobikeapp.passport.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallerex.mobikeapp.data.CountryEnum;
import com.zallerex.mobikeapp.passport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The sign-in form's model: the code button counts down before a code may be asked for again, and
 * a number it can't take is marked without asking for a code.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginViewModelTest {

    @Test
    public void countdownShowsEachSecondLeftThenOffersToResend() throws Exception {
        LoginViewModel model = new LoginViewModel();
        List<String> labels = new ArrayList<>();
        // observeForever needs no lifecycle owner, so every value delivered to the observer is
        // recorded in the order it arrives.
        model.getCountDownData().observeForever(data -> labels.add(data.getContent()));

        // The countdown runs in millisecond units, so it ends well within the polling loop's
        // budget. The expected labels are 2s, 1s, 0s, then the resend text.
        model.startCountdown(0, 2, 0, 5, TimeUnit.MILLISECONDS);
        // The loop waits at most 100 rounds of 10 ms, about one second. It stops once a label has
        // arrived and the model reports it is no longer counting. Each round idles the main looper
        // so values posted from the timer reach the observer.
        for (int i = 0; i < 100 && (labels.isEmpty() || model.isCountingDown()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("2s", labels.get(0));
        assertEquals("1s", labels.get(1));
        assertEquals("0s", labels.get(2));
        // The last value is marked complete, and its content changes from a seconds label to the
        // resend string resource.
        assertTrue(model.getCountDownData().getValue().isComplete());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.zallerex_get_verify_code_again),
                model.getCountDownData().getValue().getContent());
        assertFalse(model.isCountingDown());
    }

    @Test
    public void missingOrInvalidNumberIsMarkedWithoutAskingForACode() {
        LoginViewModel model = new LoginViewModel();

        // An empty number fails the required-field check, giving PHONE_NUM_ERROR with the
        // required-field text.
        model.sendVerifyCode(CountryEnum.China, "");
        assertEquals(LoginViewModel.ErrorEnum.PHONE_NUM_ERROR, model.getErrorData().getValue().getType());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.zallerex_error_field_required),
                model.getErrorData().getValue().getContent());

        // Two digits fail the mobile-number check instead, so the content changes to the
        // invalid-number text.
        model.sendVerifyCode(CountryEnum.China, "12");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.zallerex_error_invalid_mobile_number),
                model.getErrorData().getValue().getContent());
        // The loading live data is still null, so neither call got as far as starting a code
        // request.
        assertNull(model.getLoadingData().getValue());
    }
}
