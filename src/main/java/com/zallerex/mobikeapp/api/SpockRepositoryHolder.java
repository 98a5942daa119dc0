/*
 * Creates the single SpockCityConfigRepository at class initialization, which also builds its
 * preference subject, and returns it from getInstance.
 */
package com.zallerex.mobikeapp.api;

public final class SpockRepositoryHolder {
   private static final SpockCityConfigRepository instance;

   static {
      instance = new SpockCityConfigRepository();
   }

   public static final SpockCityConfigRepository getInstance() {
      return instance;
   }
}
