/*
 * Callback that receives an integer error reason; MegrezInertialLocator registers one with
 * MegrezManager while it runs.
 */
package com.sankuai.meituan.location.collector.locator.megrez;

interface MegrezErrorBridgeListener {

    public void onNewErrorHappended(int errorReason);
}
