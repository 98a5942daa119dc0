/*
 * Eight constants with no fields or methods; EScooterParkingAreaMakerSelectType repeats them in
 * the same order.
 */
package com.zallerex.mobikeapp.ebike.viewmodel;

public enum ParkingAreaMakerSelectType {
    HIGHLIGHT,
    SELECTION,
    HIGHLIGHT_SELECTION,
    NAVIGATION_DEST,
    NEAREST_SELECTION,
    OUT_OF_CITY_SELECTION,
    NO_PARKING_SELECTION,
    OUT_OF_CITY_HOME_PANEL;


}
