/*
 * A result object that starts with only its error status, which is passed to the BaseSearchResult
 * constructor, and is then filled field by field through setters. Every getter returns what was
 * last set, so numbers default to 0 and objects to null.
 */
package com.baidu.middleware.search;

import com.baidu.middleware.core.search.BaseSearchResult;
import com.baidu.middleware.map.LatLng;
import com.baidu.middleware.util.CoordType;

import java.util.List;

/**
 * The first route found: its time in seconds, length in metres, ends and points.
 */
public class DrivingRouteResult extends BaseSearchResult {

    private int duration;
    private int distance;
    private LatLng startPos;
    private LatLng targetPos;
    /**
     * Names the coordinate system for startPos, targetPos and every point in paths, since one
     * field covers them all.
     */
    private CoordType type;
    private List<LatLng> paths;
    private Object sourceRoute;

    /**
     * Only the error status is set here; a result without a route keeps the defaults everywhere
     * else.
     */
    public DrivingRouteResult(ERRORNO error) {
        super(error);
    }

    public int getDuration() { return duration; }
    public void setDuration(int duration) { this.duration = duration; }
    public int getDistance() { return distance; }
    public void setDistance(int distance) { this.distance = distance; }
    public LatLng getStartPos() { return startPos; }
    public void setStartPos(LatLng startPos) { this.startPos = startPos; }
    public LatLng getTargetPos() { return targetPos; }
    public void setTargetPos(LatLng targetPos) { this.targetPos = targetPos; }
    public CoordType getType() { return type; }
    public void setType(CoordType type) { this.type = type; }
    public List<LatLng> getPaths() { return paths; }
    public void setPaths(List<LatLng> paths) { this.paths = paths; }
    /** The SDK's own route, where the SDK gives one. */
    public Object getSourceRoute() { return sourceRoute; }
    public void setSourceRoute(Object sourceRoute) { this.sourceRoute = sourceRoute; }
}
