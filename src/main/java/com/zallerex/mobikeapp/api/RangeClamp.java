/*
 * Singleton that passes in-range values through, so clamp(3) returns 3, while clamp(7) and
 * clamp(-1) both return 0.
 */
package com.zallerex.mobikeapp.api;

public final class RangeClamp {
   public static final RangeClamp INSTANCE = new RangeClamp();

   private RangeClamp() {
   }

   // Values outside 0..4 fall back to 0
   public final int clamp(int range) {
      if(range >= 0 && range <= 4) {
         return range;
      }

      return 0;
   }
}
