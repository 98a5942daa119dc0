/*
 * Reads parking rules from the operation config held in a shared store. Each answer is false while
 * no config, or no rule data inside it, has loaded.
 */
package com.zallerex.mobikeapp.util;

import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.data.LotharInfo;
import com.zallerex.mobikeapp.data.OperationConfig;

public final class ParkingConfigHelper {
    public static final ParkingConfigHelper INSTANCE = new ParkingConfigHelper();

    /**
     * Returns level 1 when either the parking penalty or scan-before-switch is on, and 0
     * otherwise. For example, penalty off with scanning required gives 1.
     */
    public final int getParkingWarningLevel() {
        return !isParkingPenaltyEnabled() && !isScanCodeRequired() ? 0 : 1;
    }

    public final boolean isParkingPenaltyEnabled() {
        OperationConfig config = InstanceHolderB.getInstance().getOperationConfig().getValue();
        boolean enabled = false;
        if (config == null) {
            return false;
        }
        LotharInfo lotharJSON = config.getLotharJson();
        // Only the exact value 1 enables the penalty; any other value, or absent rule data, reads
        // as off.
        if (lotharJSON != null && lotharJSON.can_parking_penalty_switch == 1) {
            enabled = true;
        }
        return enabled;
    }

    public final boolean isScanCodeRequired() {
        OperationConfig config = InstanceHolderB.getInstance().getOperationConfig().getValue();
        boolean required = false;
        if (config == null) {
            return false;
        }
        LotharInfo lotharJSON = config.getLotharJson();
        if (lotharJSON != null) {
            required = lotharJSON.scanCodeBeforeSwitch;
        }
        return required;
    }

    public final boolean isRedBikeEntranceEnabled() {
        OperationConfig config = InstanceHolderB.getInstance().getOperationConfig().getValue();
        // A null config means the entrance is off.
        return config != null && config.getRedBikeNewEntrance();
    }

    private ParkingConfigHelper() {
    }
}
