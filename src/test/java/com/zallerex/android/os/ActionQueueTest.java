/*
 * Checks that ActionQueue.execute runs an action before returning, passes the action's exception
 * on to the caller, and still runs later actions after one has thrown.
 */
package com.zallerex.android.os;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

public class ActionQueueTest {

    @Test
    public void actionRunsAfterAnEarlierActionThrew() {
        ActionQueue queue = new ActionQueue();
        try {
            // The action's exception reaches the caller of execute unchanged, message included.
            queue.execute(() -> {
                throw new IllegalStateException("first action fails");
            });
            fail();
        } catch (IllegalStateException expected) {
            assertEquals("first action fails", expected.getMessage());
        }

        AtomicInteger runs = new AtomicInteger();
        // An earlier failure must not leave the queue stuck; the counter is already 1 when execute
        // returns.
        queue.execute(() -> {
            runs.incrementAndGet();
            return Unit.INSTANCE;
        });
        assertEquals(1, runs.get());
    }
}
