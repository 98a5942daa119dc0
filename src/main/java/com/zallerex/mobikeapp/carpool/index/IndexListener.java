/*
 * Listener for carpool index events: ad selection, item toggles, order selection, change or
 * removal, and refresh requests.
 */
package com.zallerex.mobikeapp.carpool.index;

import com.zallerex.mobikeapp.car.api.response.TripDetailBean;
import com.zallerex.mobikeapp.carpool.index.model.CarPoolIndexAdModel;

public interface IndexListener {
    void onIndexItemSelected(CarPoolIndexAdModel adModel);

    void onItemToggle(int position, boolean checked);

    void onOrderChanged(TripDetailBean order);

    void onOrderRemoved(TripDetailBean order);

    void onOrderSelected(TripDetailBean order);

    void onRefresh();
}
