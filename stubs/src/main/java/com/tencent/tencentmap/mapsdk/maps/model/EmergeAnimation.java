// Stand-in for the Tencent map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

/** A marker's appearance: it grows out of the given point. The stand-in only records it. */
public final class EmergeAnimation {

    private final LatLng start;
    private long duration = 250;

    public EmergeAnimation(LatLng start) {
        this.start = start;
    }

    public LatLng getStartPoint() {
        return start;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }
}
