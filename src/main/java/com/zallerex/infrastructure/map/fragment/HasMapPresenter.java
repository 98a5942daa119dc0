/*
 * Gives callers the overlay controller that an implementing class holds.
 */
package com.zallerex.infrastructure.map.fragment;

import com.zallerex.infrastructure.map.mid.MapOverlayController;

public interface HasMapPresenter {
    MapOverlayController getMapPresenter();
}
