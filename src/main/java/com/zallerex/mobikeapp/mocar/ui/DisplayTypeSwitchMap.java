/*
 * Static lookup table that gives each OrderStateModel.DisplayType a fixed case number from 1 to 8,
 * indexed by ordinal, so switch code can branch on the number instead of on the enum.
 */
package com.zallerex.mobikeapp.mocar.ui;

import com.zallerex.mobikeapp.mocar.model.OrderStateModel;

public final class DisplayTypeSwitchMap {
    /**
     * The array is sized from values().length when the class loads, so any DisplayType constant
     * not assigned below reads 0 and falls to a switch's default; for example, NORMAL.ordinal()
     * reads 1 and DEPOSIT_REFUNDING.ordinal() reads 8.
     */
    public static final int[] $SwitchMap$com$zallerex$mobikeapp$mocar$model$OrderStateModel$DisplayType = new int[OrderStateModel.DisplayType.values().length];

    static {
        $SwitchMap$com$zallerex$mobikeapp$mocar$model$OrderStateModel$DisplayType[OrderStateModel.DisplayType.NORMAL.ordinal()] = 1;
        $SwitchMap$com$zallerex$mobikeapp$mocar$model$OrderStateModel$DisplayType[OrderStateModel.DisplayType.ID_NEED_UPLOAD.ordinal()] = 2;
        $SwitchMap$com$zallerex$mobikeapp$mocar$model$OrderStateModel$DisplayType[OrderStateModel.DisplayType.ID_VERIFY_FAILED.ordinal()] = 3;
        $SwitchMap$com$zallerex$mobikeapp$mocar$model$OrderStateModel$DisplayType[OrderStateModel.DisplayType.LICENSE_NEED_UPLOAD.ordinal()] = 4;
        $SwitchMap$com$zallerex$mobikeapp$mocar$model$OrderStateModel$DisplayType[OrderStateModel.DisplayType.LICENSE_VERIFY_FAILED.ordinal()] = 5;
        $SwitchMap$com$zallerex$mobikeapp$mocar$model$OrderStateModel$DisplayType[OrderStateModel.DisplayType.ID_VERIFYING.ordinal()] = 6;
        $SwitchMap$com$zallerex$mobikeapp$mocar$model$OrderStateModel$DisplayType[OrderStateModel.DisplayType.DEPOSIT_NEED_PAY.ordinal()] = 7;
        $SwitchMap$com$zallerex$mobikeapp$mocar$model$OrderStateModel$DisplayType[OrderStateModel.DisplayType.DEPOSIT_REFUNDING.ordinal()] = 8;
    }
}
