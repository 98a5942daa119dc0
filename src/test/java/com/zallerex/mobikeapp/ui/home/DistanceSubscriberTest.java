/*
 * Checks, under Robolectric, that the riding panel inflated from the home layout's stub labels its
 * third section as distance and shows the reading in whole meters with a floor of one. The test
 * builds the panel through data binding, hands the stub's binding to DistanceSubscriber, and feeds
 * two readings in order to the same subscriber.
 */
package com.zallerex.mobikeapp.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.databinding.DataBindingUtil;
import android.view.LayoutInflater;

import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.databinding.FragmentHomeBinding;
import com.zallerex.mobikeapp.databinding.HomeUnlockingStatusBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The riding panel inflates from the home screen's stub and shows the ride's distance, never 0. */
@RunWith(RobolectricTestRunner.class)
public class DistanceSubscriberTest {

    @Test
    public void ridingPanelShowsTheDistanceInWholeMetersAndAtLeastOne() {
        Application app = RuntimeEnvironment.getApplication();
        // AppContext is initialised only when no earlier test in the same JVM has done so, so test
        // classes can run in any order.
        if (AppContext.get() == null) {
            AppContext.init(app);
        }
        FragmentHomeBinding home = DataBindingUtil.inflate(LayoutInflater.from(app), R.layout.fragment_home, null, false);
        // The panel's views exist only once the stub is inflated; the binding is read after this,
        // so the subscriber writes to real views.
        home.ridingStub.getViewStub().inflate();
        HomeUnlockingStatusBinding panel = (HomeUnlockingStatusBinding) home.ridingStub.getBinding();

        DistanceSubscriber subscriber = new DistanceSubscriber(panel);
        // 0.4 m is under one meter, yet the meter must start with "1 ", so a ride just begun never
        // reads zero.
        subscriber.accept(0.4);
        assertEquals(app.getString(R.string.zallerex_distance), panel.sectionThree.label.getText().toString());
        assertTrue(panel.sectionThree.meter.getText().toString().startsWith("1 "));

        // 5.9 m reads as 5, so the value is cut down to the whole meter below rather than rounded
        // to 6.
        subscriber.accept(5.9);
        assertTrue(panel.sectionThree.meter.getText().toString().startsWith("5 "));
    }
}
