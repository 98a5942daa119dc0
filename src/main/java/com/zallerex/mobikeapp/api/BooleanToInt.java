/*
 * Maps a boolean to an int: 1 for true, 0 for false.
 */
package com.zallerex.mobikeapp.api;

public final class BooleanToInt {
   public static final int toInt(boolean value) {
      return value?1:0;
   }
}
