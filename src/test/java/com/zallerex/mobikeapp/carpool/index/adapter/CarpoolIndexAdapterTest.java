/*
 * Checks that CarpoolIndexAdapter, a list adapter of CarPoolAdsBean, replaces its items in
 * updateItems and notifies registered DataSetObservers once per update. It also checks that
 * getItem returns the very object it was given, that getView inflates a row containing the list
 * item view, and that a null update leaves the earlier items in place.
 */
package com.zallerex.mobikeapp.carpool.index.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.carpool.index.model.CarPoolAdsBean;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The carpool page lists the ads it is given and keeps them when an update brings none. */
@RunWith(RobolectricTestRunner.class)
public class CarpoolIndexAdapterTest {
    @Test
    public void listsTheGivenAds() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CarpoolIndexAdapter adapter = new CarpoolIndexAdapter(activity);
        // A one-element array lets the anonymous observer increment a counter that the test reads
        // later.
        final int[] changes = new int[1];
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        CarPoolAdsBean first = new CarPoolAdsBean("http://img/1.png", "http://ad/1");
        adapter.updateItems(Arrays.asList(first, new CarPoolAdsBean("http://img/2.png", "http://ad/2")));
        // Idling makes sure a notification posted to the main looper is delivered before the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, adapter.getCount());
        assertSame(first, adapter.getItem(0));
        // Exactly one onChanged call per update; a second notify would raise this count to 2.
        assertEquals(1, changes[0]);
        assertNotNull(adapter.getView(0, null, new FrameLayout(activity)).findViewById(R.id.carpool_index_list_item));

        // A null list neither clears the items nor throws, so the count stays at the two items
        // from before.
        adapter.updateItems(null);
        assertEquals(2, adapter.getCount());
    }
}
