/*
 * Contract for loading a marker and handing the resulting MarkerOption2 to a Kotlin one-argument
 * listener.
 */
package com.zallerex.mobikeapp.mocar.ui.map;

import com.zallerex.infrastructure.map.MarkerOption2;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface MapMarkerCallback {
    void loadMarkerAsync(Object marker, Function1<? super MarkerOption2, Unit> listener);
}
