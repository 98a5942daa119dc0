/*
 * Callback whose single method is handed a MidMap instance.
 */
package com.baidu.middleware.map;

public interface OnMapLoadedCallback {


    void onMapLoaded(MidMap midMap);

}
