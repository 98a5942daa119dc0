/*
 * Callback that receives one value of any type as an Object.
 */
package com.zallerex.mobikeapp.ui.bikecommon;

public interface ValueListener {
    void onValue(Object object);
}
