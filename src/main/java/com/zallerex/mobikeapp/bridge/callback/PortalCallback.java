/*
 * Delivers a portal call's output together with the method name it answers.
 */
package com.zallerex.mobikeapp.bridge.callback;

import com.zallerex.mobikeapp.bridge.input.PortalOutput;

public interface PortalCallback {
    void onPortalResult(String methodName, PortalOutput portalOutput);
}
