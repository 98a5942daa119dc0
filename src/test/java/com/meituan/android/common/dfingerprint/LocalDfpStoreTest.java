/*
 * Checks that LocalDfpStore keeps a fingerprint together with its expiry time. Saved with an
 * expiry in the future, the value reads back and is not expired; saved with one in the past, it
 * reads back and is expired. A save with expiry 0 returns false and leaves the earlier value in
 * place.
 */
package com.meituan.android.common.dfingerprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.meituan.android.common.dfingerprint.store.LocalDfpStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDfpStoreTest {

    @Test
    public void savedFingerprintReadsBackUntilItExpires() {
        LocalDfpStore store = LocalDfpStore.getInstance(RuntimeEnvironment.getApplication());

        assertTrue(store.saveDfp("dfp-123", System.currentTimeMillis() + 60_000));
        assertEquals("dfp-123", store.getDfp());
        assertFalse(store.isExpired());

        assertTrue(store.saveDfp("dfp-456", System.currentTimeMillis() - 1));
        assertTrue(store.isExpired());
        assertFalse(store.saveDfp("dfp-789", 0));
        assertEquals("dfp-456", store.getDfp());
    }
}
