/*
 * Same eight constants, in the same order, as ParkingAreaMakerSelectType, so their ordinals match.
 */
package com.zallerex.mobikeapp.escooter.viewmodel;

public enum EScooterParkingAreaMakerSelectType {
    HIGHLIGHT,
    SELECTION,
    HIGHLIGHT_SELECTION,
    NAVIGATION_DEST,
    NEAREST_SELECTION,
    OUT_OF_CITY_SELECTION,
    NO_PARKING_SELECTION,
    OUT_OF_CITY_HOME_PANEL;
}
