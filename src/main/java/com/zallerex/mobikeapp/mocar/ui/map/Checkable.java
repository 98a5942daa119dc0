/*
 * Contract for objects that report whether they are checked.
 */
package com.zallerex.mobikeapp.mocar.ui.map;

public interface Checkable {
    boolean isChecked();
}
