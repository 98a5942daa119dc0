/*
 * Adds no state, so every call returns whatever ApiHubHolder holds at that moment.
 */
package com.zallerex.mobikeapp.api;

/**
 * The app's API hub under the name the network and ad code use: the same one ApiHub that
 * ApiHubHolder holds.
 */
public final class ApiInstanceHolder {
   private ApiInstanceHolder() {
   }

   public static ApiHub getInstance() {
      return ApiHubHolder.getInstance();
   }
}
