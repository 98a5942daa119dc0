/*
 * Supplies the current ViewportRange, the visible start and end Y.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid;

/**
 * 返回可视范围
 */
public interface RangeProvider {
    ViewportRange getViewportRange();
}
