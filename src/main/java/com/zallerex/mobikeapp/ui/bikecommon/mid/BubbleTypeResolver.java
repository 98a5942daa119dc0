/*
 * Turns an int back into a BubbleType by comparing it with each constant's ordinal, so 2 gives
 * IN_FENCE. Any value outside 0 to 4, including negatives, falls back to NONE instead of throwing.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid;

public final class BubbleTypeResolver {

    public static final BubbleType fromOrdinal(int value) {
        return value == BubbleType.NONE.ordinal() ? BubbleType.NONE : (value == BubbleType.NO_PARK.ordinal() ? BubbleType.NO_PARK : (value == BubbleType.IN_FENCE.ordinal() ? BubbleType.IN_FENCE : (value == BubbleType.OUT_FENCE.ordinal() ? BubbleType.OUT_FENCE : (value == BubbleType.TARGET_PARK.ordinal() ? BubbleType.TARGET_PARK : BubbleType.NONE))));
    }
}
