/*
 * Inflates fragment_home through DataBindingUtil and checks that the generated FragmentHomeBinding
 * exposes each included layout as a child binding, each ViewStub through a proxy, and plain views
 * as fields. Inflating the layout leaves every stub uninflated.
 */
package com.zallerex.mobikeapp.databinding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeBindingTest {

    @Test
    public void homeLayoutBindsItsIncludedLayoutsStubsAndViews() {
        FragmentHomeBinding home = DataBindingUtil.inflate(
                LayoutInflater.from(RuntimeEnvironment.getApplication()), R.layout.fragment_home, null, false);

        // The binding is tied to its root view, so getBinding on the root returns this same
        // object.
        assertSame(home, DataBindingUtil.getBinding(home.getRoot()));
        // Each included layout comes with its own binding, the park award panel with its nested one.
        assertNotNull(home.mapLayer);
        assertNotNull(home.statusBarLayer);
        assertNotNull(home.redPacketBanner);
        assertNotNull(home.unlockButtonLayer);
        assertNotNull(home.parkLockButtonLayer);
        assertNotNull(home.parkAwardLayer.prizeInfo);
        assertNotNull(home.parkAwardLayer.navi);
        // The panel's root is a direct child of parkAwardLayerHolder.
        assertSame(home.parkAwardLayerHolder, home.parkAwardLayer.getRoot().getParent());
        // The riding panel and the selection panels wait in stubs.
        assertFalse(home.ridingStub.isInflated());
        // The selection stub is still reachable through its proxy.
        assertNotNull(home.selectionInfoStub.getViewStub());
        assertNotNull(home.redpacketTransfer);
        assertNotNull(home.transferLinearLayout);
    }
}
