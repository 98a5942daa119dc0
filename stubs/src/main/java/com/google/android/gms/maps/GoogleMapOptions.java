// Stand-in for Google Play services maps (served only with AndroidX, which clashes with the support libraries here): it keeps the map's state and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class GoogleMapOptions {

    CameraPosition camera;
    int mapType = GoogleMap.MAP_TYPE_NORMAL;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public GoogleMapOptions mapType(int mapType) {
        this.mapType = mapType;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    public int getMapType() {
        return mapType;
    }
}
