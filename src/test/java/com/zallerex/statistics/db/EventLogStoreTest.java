/*
 * Tests the upload cycle of the event store. Saved events are handed out once as pending and then
 * hidden until a reset returns them. Once deleted, they stay gone after later resets. An event
 * saved with null data is not handed out.
 */
package com.zallerex.statistics.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zallerex.statistics.event.Event;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventLogStoreTest {
    private static Event event(String name, byte[] data) {
        Event event = new Event();
        event.setName(name);
        event.setData(data);
        return event;
    }

    @Test
    public void pendingEventsAreHandedOutOnceUntilResetAndGoneOnceDeleted() {
        EventLogStore store = new EventLogStore(RuntimeEnvironment.getApplication());
        store.saveEvent(event("a", new byte[]{1}));
        store.saveEvent(event("b", new byte[]{2}));
        store.saveEvent(event("no data", null));

        // Two are pending because the event with null data is left out, and the first one is "a",
        // the first saved.
        List<Event> pending = store.loadPendingEvents();
        assertEquals(2, pending.size());
        assertEquals("a", pending.get(0).getName());
        // Loading marks events as handed out, so a second load straight after returns nothing.
        assertTrue(store.loadPendingEvents().isEmpty());

        // A reset with an empty id list returns both handed-out events to pending here.
        store.resetUploadStatus(Collections.<Long>emptyList());
        List<Event> again = store.loadPendingEvents();
        assertEquals(2, again.size());

        // Deleting the first event removes it; after another reset only "b" is pending.
        store.deleteEvents(Collections.singletonList(again.get(0).getId()));
        store.resetUploadStatus(Collections.<Long>emptyList());
        List<Event> left = store.loadPendingEvents();
        assertEquals(1, left.size());
        assertEquals("b", left.get(0).getName());
    }
}
