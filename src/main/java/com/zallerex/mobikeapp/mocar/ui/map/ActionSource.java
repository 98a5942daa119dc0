/*
 * Contract for objects that supply a MapViewport through getAction.
 */
package com.zallerex.mobikeapp.mocar.ui.map;

public interface ActionSource {

    MapViewport getAction();

}
