/*
 * Single-method callback that turns an integer into a label string.
 */
package com.zallerex.mobikeapp.car.map;

public interface LabelFormatter {
    String formatLabel(int at);
}
