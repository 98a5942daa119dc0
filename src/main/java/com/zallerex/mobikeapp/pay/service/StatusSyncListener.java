/*
 * SyncListener tied to one StripPaymentUpdateStatusService; its start, success and failure
 * callbacks for a SyncCategory are all native.
 */
package com.zallerex.mobikeapp.pay.service;

import com.zallerex.mobikeapp.sync.SyncCategory;
import com.zallerex.mobikeapp.sync.SyncListener;

import mt.protect.Installer;

public final class StatusSyncListener implements SyncListener {
    final StripPaymentUpdateStatusService service;

    static {
        Installer.installClass(StatusSyncListener.class, -2143289340);
    }

    /**
     * The constructor is package-private, so only classes in the service package can create this
     * listener.
     */
    StatusSyncListener(StripPaymentUpdateStatusService service) {
        this.service = service;
    }

    @Override
    public native void onStart(SyncCategory category);

    @Override
    public native void onSuccess(SyncCategory category);

    @Override
    public native void onFailure(SyncCategory category);
}
