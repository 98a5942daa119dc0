/*
 * Checks MiniStateMapper's two steps: fromCode turns a status code into a MiniState, and
 * getStatusName turns that state into the title text.
 */
package com.zallerex.mobikeapp.minibus.state;

import static org.junit.Assert.assertEquals;

import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.minibus.data.MiniBusOrderInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The minibus order detail's title: the order's status code picks the state and the state its
 * title; codes outside the list read as the trip title.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniStateMapperTest {
    /**
     * AppContext is given the Robolectric application before each test, so code that reaches the
     * application through it has one.
     */
    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void orderStatusGivesTheDetailTitle() throws Exception {
        // The order parse keeps applicationId and status and skips the unknown "extra" key; status
        // 10 then maps to CanBoard, titled "Ready to board".
        MiniBusOrderInformation order = MiniBusOrderInformation.Companion.parse(
                "{\"applicationId\":\"326\",\"status\":10,\"extra\":[1]}");
        assertEquals("326", order.applicationId);
        MiniState state = MiniStateMapper.INSTANCE.fromCode(order.status);
        assertEquals(MiniState.CanBoard, state);
        assertEquals("Ready to board", MiniStateMapper.INSTANCE.getStatusName(state));

        assertEquals("Canceled", MiniStateMapper.INSTANCE.getStatusName(MiniStateMapper.INSTANCE.fromCode(12)));
        assertEquals("Waiting for payment", MiniStateMapper.INSTANCE.getStatusName(MiniStateMapper.INSTANCE.fromCode(5)));
    }

    @Test
    public void unknownCodesReadAsTheTripTitle() {
        // Code 0 is not in the list and falls to Accident, which shares the trip title with
        // PaySuccess.
        assertEquals(MiniState.Accident, MiniStateMapper.INSTANCE.fromCode(0));
        assertEquals("On the way", MiniStateMapper.INSTANCE.getStatusName(MiniState.Accident));
        assertEquals("On the way", MiniStateMapper.INSTANCE.getStatusName(MiniState.PaySuccess));
    }
}
