/*
 * Bubble kinds; BubbleTypeResolver maps their ordinals back, defaulting to NONE.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid;

// 气泡类型
public enum BubbleType {
    NONE, NO_PARK, IN_FENCE, OUT_FENCE, TARGET_PARK
}
