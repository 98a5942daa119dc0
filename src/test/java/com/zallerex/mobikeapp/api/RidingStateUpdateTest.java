/*
 * Subscribes a TestObserver to the shared RidingManager, pushes Frozen through updateRidingState
 * and checks both the emitted value and current(). With no one signed in, refreshRideState returns
 * a Disposable that is already disposed, so no fetch is left running.
 */
package com.zallerex.mobikeapp.api;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zallerex.mobikeapp.data.RidingState;

import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The bike ride's state as the home screen follows it: an update reaches the subscribers, and a
 * guest has no ride to fetch.
 */
@RunWith(RobolectricTestRunner.class)
public class RidingStateUpdateTest {
    @Test
    public void anUpdatedRideReachesSubscribers() {
        RidingManager riding = ApiHubHolder.getInstance().getRiding();
        TestObserver<RidingState> seen = riding.test();
        riding.updateRidingState(RidingState.Frozen.INSTANCE);
        // assertValue requires exactly one emission, so subscribing delivered nothing before the
        // update.
        seen.assertValue(RidingState.Frozen.INSTANCE);
        assertSame(RidingState.Frozen.INSTANCE, riding.current());
    }

    @Test
    public void aGuestFetchesNoRide() {
        RidingManager riding = ApiHubHolder.getInstance().getRiding();
        assertTrue(riding.refreshRideState().isDisposed());
    }
}
