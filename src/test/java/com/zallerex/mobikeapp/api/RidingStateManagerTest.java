/*
 * Sets a fresh RidingStateManager to NotRiding, feeds it an unlock-success lock event and checks
 * that the very same state object remains. Since no unlock is under way, the success has nothing
 * to advance.
 */
package com.zallerex.mobikeapp.api;

import static org.junit.Assert.assertSame;

import com.zallerex.mobikeapp.data.AnnotatedTime;
import com.zallerex.mobikeapp.data.BikeType;
import com.zallerex.mobikeapp.data.EScooterRidingState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RidingStateManagerTest {
    @Test
    public void anUnlockSuccessOutsideUnlockingLeavesTheState() {
        RidingStateManager riding = new RidingStateManager();
        riding.dispatchState(EScooterRidingState.NotRiding.INSTANCE);

        riding.onLockEvent(new UnlockResult.UnlockSuccess("o1", false, BikeType.SPOCK, ""), new AnnotatedTime(0L, 0L));

        assertSame(EScooterRidingState.NotRiding.INSTANCE, riding.getValue());
    }
}
