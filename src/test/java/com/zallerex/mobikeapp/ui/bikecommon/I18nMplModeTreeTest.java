/*
 * Checks how the view model's I18nMplMode tree and its I18nMplModeRiding child tree are linked.
 * Setting riding data also sets the parent mode that the riding data names, and setting a
 * different mode clears the riding data. Riding changes are collected through observeChanges,
 * which gives one enter and then one leave. It runs as a plain JUnit test with no Android runtime.
 */
package com.zallerex.mobikeapp.ui.bikecommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zallerex.statetree.StateTree;
import com.zallerex.statetree.StateTreeChange;
import com.zallerex.statetree.StateTrees;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class I18nMplModeTreeTest {

    @Test
    public void ridingUnderTheModeEntersTheModeAndLeavesItWithTheNextMode() {
        BikeCommonViewModel model = new BikeCommonViewModel();
        StateTree<I18nMplMode> mode = model.getI18nModeTree();
        StateTree<I18nMplModeRiding> riding = model.getI18nModeRidingTree();
        List<StateTreeChange<I18nMplModeRiding>> ridingChanges = new ArrayList<>();
        // The subscription is made before any data is set, so the list records every riding change
        // from the start.
        riding.observeChanges().subscribe(ridingChanges::add);

        // A first-level state hangs under the shared root.
        I18nMplMode scanMode = new I18nMplMode(true, false);
        assertSame(StateTrees.getRoot(), scanMode.getState());

        // The riding state names scanMode as its parent, so setting it also makes scanMode the
        // current mode.
        riding.setData(new I18nMplModeRiding(scanMode, true, "A01", "", null));
        assertEquals(scanMode, mode.getData());
        assertEquals("A01", riding.getNonNullData().getParkingAreaCode());

        // Another mode replaces the first one and the riding state under it is left.
        mode.setData(new I18nMplMode(false, true));
        assertTrue(mode.getNonNullData().isInGeoFence());
        assertNull(riding.getData());
        // Exactly two changes are expected: the enter from setting riding data, then the leave
        // caused by the new mode.
        assertEquals(2, ridingChanges.size());
        assertTrue(ridingChanges.get(0).isEnter());
        assertFalse(ridingChanges.get(1).isEnter());
    }
}
