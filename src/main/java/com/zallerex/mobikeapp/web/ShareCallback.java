/*
 * Delivers a share result with its origin code, payload and the share input.
 */
package com.zallerex.mobikeapp.web;

import com.zallerex.mobikeapp.bridge.porthandler.ShareHandlerInput;

public interface ShareCallback {
    public void onShareResult(int resultFrom, Object object, ShareHandlerInput shareHandlerInput);
}
