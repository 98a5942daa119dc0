/*
 * Keeps a rectangle as its southwest and northeast corners. The Builder grows the box one point at
 * a time, build turns the extremes into those two corners, and contains and getCenter then read
 * the corners.
 */
package com.baidu.middleware.map;

/**
 * The smallest latitude/longitude box holding the points given to its Builder.
 */
public class LatLngBounds {

    public final LatLng northeast;
    public final LatLng southwest;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Points on an edge count as inside; a null point is never contained.
     */
    public boolean contains(LatLng point) {
        return point != null
                && point.latitude >= southwest.latitude && point.latitude <= northeast.latitude
                && point.longitude >= southwest.longitude && point.longitude <= northeast.longitude;
    }

    public LatLng getCenter() {
        // The centre is the plain mean of each coordinate: corners (30, 119) and (31, 120) give
        // (30.5, 119.5).
        return new LatLng((northeast.latitude + southwest.latitude) / 2,
                (northeast.longitude + southwest.longitude) / 2);
    }

    public static class Builder {
        /**
         * NaN marks a builder that has no points yet; the first point then sets all four edges at
         * once.
         */
        private double north = Double.NaN;
        private double south;
        private double east;
        private double west;

        public Builder include(LatLng point) {
            if (point == null) {
                return this;
            }
            if (Double.isNaN(north)) {
                north = south = point.latitude;
                east = west = point.longitude;
            } else {
                north = Math.max(north, point.latitude);
                south = Math.min(south, point.latitude);
                east = Math.max(east, point.longitude);
                west = Math.min(west, point.longitude);
            }
            return this;
        }

        public LatLngBounds build() {
            if (Double.isNaN(north)) {
                throw new IllegalStateException("no point included");
            }
            // Including (30, 120) and then (31, 119) leaves north 31, south 30, east 120 and west
            // 119, so southwest is (30, 119) and northeast is (31, 120).
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
