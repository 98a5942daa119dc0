/*
 * Fetches the fence penalty store from the shared hub's RidingManager twice to confirm that one
 * instance is kept. It then checks that the store's current value is empty while nothing has been
 * stored.
 */
package com.zallerex.mobikeapp.api;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The fence penalty the login guards read: nothing stored reads as no penalty.
 */
@RunWith(RobolectricTestRunner.class)
public class RidingManagerTest {
    @Test
    public void fencePenaltyIsNoneUntilOneIsStored() {
        RidingManager.FencePenaltyStore store = ApiHubHolder.getInstance().getRiding().getFencePenaltyStore();
        assertSame(store, ApiHubHolder.getInstance().getRiding().getFencePenaltyStore());
        assertNull(store.current().toNullable());
    }
}
