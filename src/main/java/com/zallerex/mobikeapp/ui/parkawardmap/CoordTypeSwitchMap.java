/*
 * Gives three coordinate types the fixed case numbers 1 to 3, indexed by ordinal, so a switch over
 * those types can branch on them.
 */
package com.zallerex.mobikeapp.ui.parkawardmap;

import com.baidu.middleware.util.CoordType;

public final class CoordTypeSwitchMap {
    /**
     * The array is sized to every enum constant, and any constant not set below stays 0.
     */
    public static final int[] $SwitchMap$com$baidu$middleware$util$CoordType = new int[CoordType.values().length];

    static {
        $SwitchMap$com$baidu$middleware$util$CoordType[CoordType.GCJ02.ordinal()] = 1;
        $SwitchMap$com$baidu$middleware$util$CoordType[CoordType.BD09LL.ordinal()] = 2;
        $SwitchMap$com$baidu$middleware$util$CoordType[CoordType.WGS84.ordinal()] = 3;
    }
}
