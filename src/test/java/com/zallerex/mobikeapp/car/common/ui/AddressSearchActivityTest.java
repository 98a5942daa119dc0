/*
 * Runs the search round trip. The launcher starts AddressSearchActivity from a caller with a
 * listener, and the test builds a real search screen from that intent. It then hands the screen a
 * one-item suggestion result and clicks the first row. Finally it checks that the listener got the
 * location and the key, and that the screen finished.
 */
package com.zallerex.mobikeapp.car.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.search.ERRORNO;
import com.baidu.middleware.search.SuggestionInfo;
import com.baidu.middleware.search.SuggestionResult;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.model.event.PoiLocation;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A ride's end point is searched for and the picked suggestion goes back to the caller. */
@RunWith(RobolectricTestRunner.class)
public class AddressSearchActivityTest {
    @Test
    public void pickedSuggestionReachesTheCaller() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // An array so the anonymous listener can write back: [0] holds the location, [1] the
        // address.
        final Object[] picked = new Object[2];
        // With false the screen shows the end-point hint, as checked below.
        AddressSearchActivity.launcher.startSearch(caller, false, new AddressSearchActivity.SearchResultListener() {
            @Override
            public void onSearchResult(PoiLocation location, String address) {
                picked[0] = location;
                picked[1] = address;
            }
        });
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(AddressSearchActivity.class.getName(), intent.getComponent().getClassName());

        // The search screen is built from the very intent the launcher started, so it carries
        // whatever the launcher put in.
        AddressSearchActivity search = Robolectric.buildActivity(AddressSearchActivity.class, intent).setup().get();
        EditText edit = search.findViewById(R.id.search_edit);
        // The hint is the end-point title string with a leading space.
        assertEquals(" " + search.getString(R.string.ridehailing_search_end_title_hind), edit.getHint().toString());

        SuggestionInfo info = new SuggestionInfo();
        info.key = "West Station";
        info.setLocation(new LatLng(39.89, 116.32));
        SuggestionResult result = new SuggestionResult(ERRORNO.NO_ERROR);
        result.setSuggestionInfo(Collections.singletonList(info));
        // The result callback is called directly with a NO_ERROR result, so no search request is
        // made.
        search.onGetSuggestionResult(result);
        ListView list = search.findViewById(R.id.search_result_list);
        // The list's rows are populated before clicking, because Robolectric does not lay them out
        // by itself.
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);

        // The suggestion's LatLng comes back as the PoiLocation's latitude and longitude, and its
        // key comes back as the address.
        assertEquals(39.89, ((PoiLocation) picked[0]).latitude, 1e-9);
        assertEquals(116.32, ((PoiLocation) picked[0]).longitude, 1e-9);
        assertEquals("West Station", picked[1]);
        assertTrue(search.isFinishing());
    }
}
