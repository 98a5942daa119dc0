/*
 * Holds one EBikeRidingManager built during class initialization and hands the same object to
 * every getInstance caller.
 */
package com.zallerex.mobikeapp.api;

public final class ServiceHolder {
   private static final EBikeRidingManager instance;

   static {
      instance = new EBikeRidingManager();
   }

   public static final EBikeRidingManager getInstance() {
      return instance;
   }
}
