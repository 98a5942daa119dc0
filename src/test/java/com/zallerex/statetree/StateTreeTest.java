/*
 * Tests the state tree's rules for children. Sibling children under one root are exclusive: giving
 * one of them data makes the other leave, and the leaving child's observers see an enter followed
 * by a leave. A child created as not activatable rejects data with IllegalArgumentException.
 */
package com.zallerex.statetree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class StateTreeTest {

    /**
     * Minimal node data; every screen reports the shared root state as its state.
     */
    static class Screen implements TreeData<RootState> {
        final String name;

        Screen(String name) {
            this.name = name;
        }

        @Override
        public RootState getState() {
            return StateTrees.getRoot();
        }
    }

    @Test
    public void enteringOneChildLeavesItsSibling() {
        StateTree<RootState> root = StateTrees.createRootTree(true);
        StateTree<Screen> home = root.createChild(true);
        StateTree<Screen> riding = root.createChild(true);
        final List<StateTreeChange<Screen>> homeChanges = new ArrayList<>();
        home.observeChanges().subscribe(homeChanges::add);

        Screen homeScreen = new Screen("home");
        home.setData(homeScreen);
        riding.setData(new Screen("riding"));

        // home saw two changes: it entered with its own screen, then left when riding got data.
        assertEquals(2, homeChanges.size());
        assertTrue(homeChanges.get(0).isEnter());
        assertEquals(homeScreen, homeChanges.get(0).getData());
        assertFalse(homeChanges.get(1).isEnter());
        // After leaving, home holds no data, while riding keeps its screen.
        assertNull(home.getData());
        assertFalse(home.hasData());
        assertEquals("riding", riding.getNonNullData().name);
    }

    @Test(expected = IllegalArgumentException.class)
    public void treeThatIsNotActivatableRefusesData() {
        StateTree<RootState> root = StateTrees.createRootTree(true);
        StateTree<Screen> passive = root.createChild(false);
        passive.setData(new Screen("passive"));
    }
}
