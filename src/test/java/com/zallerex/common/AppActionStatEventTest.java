/*
 * Builds click events through an EventBuilder and checks AppActionStatEvent's protobuf payload and
 * the batch serializer on its companion. click assembles a full-page scan-page click on a bike
 * unlock button, with the given action name.
 */
package com.zallerex.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zallerex.common.proto.FrontEnd;
import com.zallerex.statistics.event.Event;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActionStatEventTest {
    /**
     * An empty anonymous subclass, so the builder's inherited methods are what is tested.
     */
    private final EventBuilder builder = new EventBuilder() {
    };

    private AppActionStatEvent click(String actionName) {
        Map<String, String> extras = new HashMap<>();
        extras.put("crop", "1");
        FrontEnd.Page page = builder.buildPage(FrontEnd.PageName.SCAN_PAGE, FrontEnd.PageType.FULL_PAGE, null, extras, null);
        // One entity field gets a blank string and another an empty one, and the event still
        // builds.
        FrontEnd.EntityInfo entity = builder.buildEntityInfo("UNLOCK_BUTTON", null, " ", "b1", "", FrontEnd.EntityType.BUTTON,
                FrontEnd.BizType.BIKE, null, null, null);
        return builder.buildEventAction(FrontEnd.ActionType.CLICK, page, entity, actionName, null);
    }

    @Test
    public void anEventCarriesItsActionAndSurvivesItsBytes() throws Exception {
        // The event's name is the action name. Its data parses back into an AppActionEvent that
        // re-serializes to the same bytes.
        AppActionStatEvent event = click("SCAN_CLICK");
        assertEquals("SCAN_CLICK", event.getName());
        FrontEnd.AppActionEvent parsed = FrontEnd.AppActionEvent.parseFrom(event.getData());
        assertEquals("SCAN_CLICK", parsed.getAction().getActionName());
        assertArrayEquals(event.getData(), parsed.toByteArray());
    }

    @Test
    public void aBatchSkipsEventsWithoutDataAndFailsWholeOnBadBytes() {
        Event empty = new Event();
        // An event without data is skipped, so a batch with one valid event is shorter than one
        // with two, and an empty list serializes to zero bytes.
        byte[] one = AppActionStatEvent.Companion.serialize(Arrays.asList(click("A"), empty));
        byte[] two = AppActionStatEvent.Companion.serialize(Arrays.asList(click("A"), click("B")));
        assertTrue(one.length > 0 && two.length > one.length);
        assertEquals(0, AppActionStatEvent.Companion.serialize(Collections.<Event>emptyList()).length);

        Event broken = new Event();
        // Data that fails to parse as an event makes the whole batch null, even with a valid event
        // beside it.
        broken.setData(new byte[]{(byte) 0x0a, 0x7f});
        assertNull(AppActionStatEvent.Companion.serialize(Arrays.asList(click("A"), broken)));
    }
}
