/*
 * Caches OccupiedIdUploader.INSTANCE in a static field at class load and returns it from
 * getStatus.
 */
package com.zallerex.mobikeapp.api;

public final class StatusHolder {
   private static final OccupiedIdUploader status;

   static {
      status = OccupiedIdUploader.INSTANCE;
   }

   public static final OccupiedIdUploader getStatus() {
      return status;
   }
}
