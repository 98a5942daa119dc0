/*
 * Holds one ApiHub created when the class initializes, and returns that same object from every
 * getInstance call.
 */
package com.zallerex.mobikeapp.api;

public final class ApiHubHolder {
   private static final ApiHub instance;

   static {
      instance = new ApiHub();
   }

   public static final ApiHub getInstance() {
      return instance;
   }
}
