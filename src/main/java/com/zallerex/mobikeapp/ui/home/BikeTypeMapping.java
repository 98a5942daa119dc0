/*
 * RED_PACKET's ordinal slot holds 1; every other BikeType slot keeps Java's default of 0.
 */
package com.zallerex.mobikeapp.ui.home;

import com.zallerex.mobikeapp.data.BikeType;

public final class BikeTypeMapping {
    // Maps BikeType ordinals to switch case indexes.
    public static final int[] $SwitchMap$com$zallerex$mobikeapp$data$BikeType = new int[BikeType.values().length];

    static {
        $SwitchMap$com$zallerex$mobikeapp$data$BikeType[BikeType.RED_PACKET.ordinal()] = 1;
    }
}
