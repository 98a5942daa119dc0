package com.zallerex.mobikeapp.ui.home;

import com.zallerex.mobikeapp.data.NearbyItem;

/**
 * Called when an item in the nearby list is selected.
 */
public interface NearbyItemListener {
    void onNearbyItemSelected(NearbyItem item);
}
