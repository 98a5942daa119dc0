/*
 * Passes a single string to the listener; evaluation submit callbacks inherit it.
 */
package com.zallerex.mobikeapp.car;

public interface TextCallback {
    void onText(String text);
}
