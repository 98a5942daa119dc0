/*
 * Checks the unlock wait in order: LockStateApiResponse.Companion.parse turns JSON text into a
 * response, LockStateMapper turns that into a LockStatusInfo, and LockedStatusPredicate decides
 * from a message-and-status pair whether the wait is over. The two tests share no state.
 */
package com.zallerex.mobikeapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zallerex.mobikeapp.data.LockStateApiResponse;
import com.zallerex.mobikeapp.data.LockStatusInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kotlin.Pair;

/**
 * The unlock wait: the lock status answer is read, turned into a status, and the wait ends only on
 * an unlocked lock.
 */
@RunWith(RobolectricTestRunner.class)
public class UnlockStatusTest {
    @Test
    public void lockStatusAnswerEndsTheWaitWhenUnlocked() throws Exception {
        // The status and error code sit under "object" and are read into data, while biketype
        // comes from the top level. The unrelated "extra" object does not make the parse fail.
        LockStateApiResponse answer = LockStateApiResponse.Companion.parse(
                "{\"biketype\":2,\"extra\":{\"a\":[1,2]},\"object\":{\"status\":3,\"errorcode\":7}}");
        assertEquals(2, answer.biketype);
        assertEquals(Integer.valueOf(7), answer.data.errorcode);

        // The mapper carries the status value 3 over unchanged, and the test expects 3 to count as
        // unlocked.
        LockStatusInfo status = LockStateMapper.INSTANCE.apply(answer);

        assertEquals(3, status.status);
        assertTrue(status.isUnlocked());
        assertTrue(LockedStatusPredicate.INSTANCE.test(new Pair<>(new UnlockMessage("push"), status)));
    }

    @Test
    public void stillLockedOrMalformedAnswerKeepsWaiting() throws Exception {
        LockStatusInfo locked = LockStateMapper.INSTANCE.apply(
                LockStateApiResponse.Companion.parse("{\"object\":{\"status\":2}}"));
        // Status 2 keeps the predicate false, so the wait goes on whatever the message's source.
        assertFalse(LockedStatusPredicate.INSTANCE.test(new Pair<>(new UnlockMessage("http"), locked)));

        LockStateApiResponse malformed = LockStateApiResponse.Companion.parse("[1,2,3]");
        // A JSON array parses to the shared empty instance, the same reference, rather than
        // throwing.
        assertSame(LockStateApiResponse.empty, malformed);
        // The empty response maps to a status that is not unlocked, so a malformed answer never
        // ends the wait.
        assertFalse(LockStateMapper.INSTANCE.apply(malformed).isUnlocked());
    }
}
