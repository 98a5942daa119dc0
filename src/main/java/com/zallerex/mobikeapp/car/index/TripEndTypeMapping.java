/*
 * Maps each TripEndType ordinal to a fixed case number from 1 to 5 for switch statements.
 */
package com.zallerex.mobikeapp.car.index;

import com.zallerex.mobikeapp.car.trip.TripEndType;

/**
 * Lookup table used by switches over {@link TripEndType}.
 */
public final class TripEndTypeMapping {
    /**
     * Sized to the enum's constant count; any constant not assigned below keeps 0, outside the 1
     * to 5 range. For example, Canceled's ordinal slot holds 1 and CanceledNeedPay's holds 5,
     * whatever their declaration order.
     */
    public static final int[] $SwitchMap$com$zallerex$mobikeapp$car$trip$TripEndType = new int[TripEndType.values().length];

    static {
        $SwitchMap$com$zallerex$mobikeapp$car$trip$TripEndType[TripEndType.Canceled.ordinal()] = 1;
        $SwitchMap$com$zallerex$mobikeapp$car$trip$TripEndType[TripEndType.CanceledPaid.ordinal()] = 2;
        $SwitchMap$com$zallerex$mobikeapp$car$trip$TripEndType[TripEndType.EndPaid.ordinal()] = 3;
        $SwitchMap$com$zallerex$mobikeapp$car$trip$TripEndType[TripEndType.EndNeedPay.ordinal()] = 4;
        $SwitchMap$com$zallerex$mobikeapp$car$trip$TripEndType[TripEndType.CanceledNeedPay.ordinal()] = 5;
    }
}
