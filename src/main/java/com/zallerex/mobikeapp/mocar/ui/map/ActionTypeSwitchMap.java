/*
 * Lookup table that gives Loading, Loaded and seleted the case numbers 1, 2 and 3, indexed by
 * ordinal; any unassigned slot would read 0.
 */
package com.zallerex.mobikeapp.mocar.ui.map;

public final class ActionTypeSwitchMap {
    public static final int[] $SwitchMap$com$zallerex$mobikeapp$mocar$ui$map$ActionType = new int[ActionType.values().length];

    static {
        $SwitchMap$com$zallerex$mobikeapp$mocar$ui$map$ActionType[ActionType.Loading.ordinal()] = 1;
        $SwitchMap$com$zallerex$mobikeapp$mocar$ui$map$ActionType[ActionType.Loaded.ordinal()] = 2;
        $SwitchMap$com$zallerex$mobikeapp$mocar$ui$map$ActionType[ActionType.seleted.ordinal()] = 3;
    }
}
