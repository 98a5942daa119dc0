/*
 * Third step of the scan chain, which moves on to the next handler when ScanCheckUtils reports GPS
 * on. Otherwise it reports scanning stopped, sends BleGPSDisableError and ends the chain with
 * false.
 */
package com.zallerex.scancenter.scan.chain;

import com.zallerex.scancenter.scan.exception.BleGPSDisableError;
import com.zallerex.scancenter.scan.util.ScanCheckUtils;

public class GpsCheckHandler implements ScanHandler {
    @Override
    public boolean handle(ScanChain chain) {
        if (ScanCheckUtils.isGpsEnabled(chain.getContext())) {
            return chain.proceed();
        }
        chain.getCallback().onScanStateChanged(false);
        chain.getCallback().onError(new BleGPSDisableError());
        return false;
    }
}
