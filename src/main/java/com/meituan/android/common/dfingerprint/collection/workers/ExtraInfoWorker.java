/*
 * Forwards each ExtraInfoProvider getter to the provider given at construction, or returns
 * "unknown" from every getter when that argument was null. The delegate cannot be replaced after
 * construction, so the choice between delegation and default holds for the object's lifetime.
 */
package com.meituan.android.common.dfingerprint.collection.workers;

import com.meituan.android.common.dfingerprint.ExtraInfoProvider;

// 包装传入的ExtraInfoProvider，未传入时返回默认值
public class ExtraInfoWorker implements ExtraInfoProvider {

    /**
     * Holds the wrapped provider used by every getter; null means no provider was given.
     */
    private ExtraInfoProvider defaultSecureState = null;

    /**
     * Returned by every getter when no provider is held.
     */
    private String defaultValue = "unknown";

    public ExtraInfoWorker(ExtraInfoProvider extraInfoProvider) {
        if (extraInfoProvider != null) {
            defaultSecureState = extraInfoProvider;
        }
    }

    @Override
    public String getSecureState() {
        // The provider's result is passed through unchecked, so a null from the provider reaches
        // the caller as null.
        return this.defaultSecureState == null ? defaultValue : this.defaultSecureState.getSecureState();
    }

    @Override
    public String getDebuggable() {
        return this.defaultSecureState == null ? defaultValue : this.defaultSecureState.getDebuggable();
    }

    @Override
    public String getUsbConfig() {
        return this.defaultSecureState == null ? defaultValue : this.defaultSecureState.getUsbConfig();
    }

    @Override
    public String getUsbConfigSystem() {
        return this.defaultSecureState == null ? defaultValue : this.defaultSecureState.getUsbConfigSystem();
    }

    @Override
    public String getUsbState() {
        return this.defaultSecureState == null ? defaultValue : this.defaultSecureState.getUsbState();
    }

    @Override
    public String getWifiInterface() {
        return this.defaultSecureState == null ? defaultValue : this.defaultSecureState.getWifiInterface();
    }

    @Override
    public String getSimState() {
        return this.defaultSecureState == null ? defaultValue : this.defaultSecureState.getSimState();
    }

    @Override
    public String getSimStateSlot2() {
        return this.defaultSecureState == null ? defaultValue : this.defaultSecureState.getSimStateSlot2();
    }


}
