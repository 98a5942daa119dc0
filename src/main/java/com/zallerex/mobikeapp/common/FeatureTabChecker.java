/*
 * Reports the tab service as enabled only when the shared feature-tab settings from
 * InstanceHolderB enable the car tab. The check is made on every call, so the answer follows the
 * current settings.
 */
package com.zallerex.mobikeapp.common;

import com.zallerex.mobikeapp.api.InstanceHolderB;
import com.zallerex.mobikeapp.car.trip.RideTabs;

import zallerex.android.common.services.tab.TabService;

public final class FeatureTabChecker implements TabService {
    @Override
    public boolean isEnabled() {
        return InstanceHolderB.getInstance().featureTabs.isTabEnabled(RideTabs.CAR_TAB);
    }
}
