/*
 * The map activates it with a listener that receives each Location, and later calls deactivate.
 */
package com.baidu.middleware.map;

/**
 * Feeds location fixes to a map while it is activated.
 */
public interface LocationSource {

    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
