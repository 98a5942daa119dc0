package com.zallerex.mobikeapp.api;

/**
 * The app's API hub under the name the screens use: the same one ApiHub that ApiHubHolder holds.
 */
public final class ApiManager {
   /**
    * Read once when the class loads, so the hub must exist by then; both getters return this
    * value.
    */
   public static final ApiHub instance = ApiHubHolder.getInstance();

   private ApiManager() {
   }

   public static ApiHub getInstance() {
      return instance;
   }

   public static ApiHub instance() {
      return instance;
   }
}
