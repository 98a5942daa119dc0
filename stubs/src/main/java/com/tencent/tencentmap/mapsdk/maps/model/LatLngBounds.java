// Stand-in for the Tencent map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

/** The box spanned by two corners, given in either order. */
public final class LatLngBounds {

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng corner1, LatLng corner2) {
        southwest = new LatLng(Math.min(corner1.latitude, corner2.latitude), Math.min(corner1.longitude, corner2.longitude));
        northeast = new LatLng(Math.max(corner1.latitude, corner2.latitude), Math.max(corner1.longitude, corner2.longitude));
    }

    public boolean contains(LatLng point) {
        return point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }
}
