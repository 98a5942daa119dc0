/*
 * Single-method callback that receives a string result.
 */
package com.zallerex.mobikeapp.web;

public interface StringCallback {
    public void onResult(String result);
}
