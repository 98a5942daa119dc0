/*
 * Single-method callback that receives a URL string.
 */
package com.zallerex.mobikeapp.web;

public interface UrlCallback {
     public void onUrl(String url);
}
