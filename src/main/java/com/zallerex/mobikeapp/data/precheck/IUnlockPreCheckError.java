/*
 * Contract for unlock pre-check errors that expose an integer error code.
 */
package com.zallerex.mobikeapp.data.precheck;

public interface IUnlockPreCheckError {
    int getCode();
}
