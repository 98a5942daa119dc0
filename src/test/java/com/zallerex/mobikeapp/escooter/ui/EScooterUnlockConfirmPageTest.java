/*
 * Drives the real e-scooter unlock handler with a confirmation event, takes the confirm page it
 * starts and builds that page from the captured intent. The handler's result stays open until a
 * button on the page answers it: the confirm button completes it with Unit, and the change-another
 * button fails it. In both cases the page must then finish. The lesson preference is written
 * before the handler runs in each test.
 */
package com.zallerex.mobikeapp.escooter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.api.UnlockEvent;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.UnlockInfo;
import com.zallerex.mobikeapp.escooter.logic.EScooterUnlockHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.observers.TestObserver;
import kotlin.Unit;

/**
 * An e-scooter unlock that needs the rider's confirmation opens the confirm page; its confirm
 * button answers the unlock handler's wait and closes the page; its change-another button
 * cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class EScooterUnlockConfirmPageTest {
    @Test
    public void confirmOnThePageLetsTheUnlockGoOn() {
        Context app = RuntimeEnvironment.getApplication();
        // the riding lesson was seen on an earlier visit
        app.getSharedPreferences(app.getPackageName() + "_api", Context.MODE_PRIVATE).edit()
                .putString("escooter_riding_edu_show", "true").commit();
        ZallerexActivity host = Robolectric.buildActivity(ZallerexActivity.class).setup().get();

        // test() subscribes at once, and it is this subscription that starts the confirm page.
        TestObserver<Unit> answer = new EScooterUnlockHandler(host).createUnlockHandler()
                .invoke(new UnlockEvent.SpockConfirm(UnlockInfo.empty)).test();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(EScooterUnlockConfirmPage.class.getName(), started.getComponent().getClassName());

        // created, started and resumed but not made visible: the queued map load, whose camera
        // change asks the hidden fence request, does not run
        EScooterUnlockConfirmPage page = Robolectric.buildActivity(EScooterUnlockConfirmPage.class, started)
                .create().start().resume().get();
        TextView confirm = page.findViewById(R.id.black_btn);
        assertEquals(page.getString(R.string.zallerex_red_packet_bike_cooldown_confirm_unlock), confirm.getText().toString());
        // No value has arrived yet: the handler is still waiting for the rider.
        answer.assertNoValues();

        confirm.performClick();

        // The confirm click emits a single Unit to the waiting subscriber.
        answer.assertValue(Unit.INSTANCE);
        assertTrue(page.isFinishing());
    }

    @Test
    public void changeAnotherOnThePageCancelsTheUnlock() {
        Context app = RuntimeEnvironment.getApplication();
        // The same preference is written again, since each test must not depend on the order in
        // which the tests run.
        app.getSharedPreferences(app.getPackageName() + "_api", Context.MODE_PRIVATE).edit()
                .putString("escooter_riding_edu_show", "true").commit();
        ZallerexActivity host = Robolectric.buildActivity(ZallerexActivity.class).setup().get();
        TestObserver<Unit> answer = new EScooterUnlockHandler(host).createUnlockHandler()
                .invoke(new UnlockEvent.SpockConfirm(UnlockInfo.empty)).test();
        EScooterUnlockConfirmPage page = Robolectric.buildActivity(EScooterUnlockConfirmPage.class,
                shadowOf(host).getNextStartedActivity()).create().start().resume().get();

        page.findViewById(R.id.gray_btn).performClick();

        // Cancelling fails the wait with an error instead of emitting a value, so the unlock does
        // not go on.
        answer.assertError(Exception.class);
        assertTrue(page.isFinishing());
    }
}
