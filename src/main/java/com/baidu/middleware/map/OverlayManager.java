/*
 * Abstract base that places a batch of markers built from MarkerOption objects on a MidMap and
 * keeps the markers, their positions and their options in copy-on-write lists. addToMap fills
 * those lists, and the other methods remove all markers, keep only one visible, rebuild them from
 * the saved options, or animate the camera to frame them. Framing builds a rectangle mirrored
 * around a centre point, either the subclass's getCenterPosition or the current camera target, so
 * that centre stays in the middle of the view. The zoom methods do nothing until a non-empty
 * addToMap has recorded positions.
 */
package com.baidu.middleware.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.baidu.middleware.util.DistanceUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class OverlayManager implements OnMarkerClickListener {
    /**
     * Zoom level the map must be above before zoomToSpanAndDontThinkTooMuch may skip its
     * animation.
     */
    private static final float MIN_ZOOM = 12.0F;
    private static final String TAG = "OverlayManager";
    /**
     * When null, most public methods return at once without touching any list.
     */
    protected MidMap mMidMap = null;


    /**
     * Positions from the last non-empty addToMap; removeBikeMarkers leaves this list alone, so the
     * zoom methods keep framing the last batch.
     */
    private List<LatLng> mPositions = new CopyOnWriteArrayList<>();
    /**
     * Options of the markers now placed, kept so resumeNearbyMarker can recreate them;
     * removeBikeMarkers clears it.
     */
    private List<MarkerOption> options = new CopyOnWriteArrayList<>();
    public List<Marker> mOverlayList = null;

    public OverlayManager(MidMap midMap) {
        this.mMidMap = midMap;
        // The field starts as null, so this always creates the list.
        if (this.mOverlayList == null) {
            this.mOverlayList = new CopyOnWriteArrayList<>();
        }

    }

    public final void addToMap(List<MarkerOption> items) {
        if (this.mMidMap == null) {
            return;
        }

        // Old markers are removed even when items is null or empty, which leaves the map with no
        // markers from this manager.
        this.removeBikeMarkers();
        if (items != null && items.size() != 0) {
            this.mPositions.clear();
            this.options.clear();
            Iterator<MarkerOption> optionIterator = items.iterator();

            while (optionIterator.hasNext()) {
                MarkerOption overlayOptions = optionIterator.next();
                // Title, extra info and top placement are copied onto the marker after it is
                // created; isTopShow raises it above others.
                Marker marker = this.mMidMap.addMarker(overlayOptions);
                marker.setTitle(overlayOptions.getMarkTitle());
                marker.setExtraInfo(overlayOptions.getExtraInfo());
                if (overlayOptions.isTopShow) {
                    marker.setToTop();
                }

                this.mOverlayList.add(marker);
                this.mPositions.add(marker.getPosition());
                this.options.add(overlayOptions);
            }

            // The caller's list is emptied, so a caller must not reuse it after this call.
            items.clear();

        }
    }

    /**
     * Calls remove on each tracked marker, then forgets both markers and options; synchronized so
     * two removals don't run over the same list together.
     */
    public final synchronized void removeBikeMarkers() {
        if (this.mMidMap == null) {
            return;
        }

        if (this.mOverlayList != null && this.mOverlayList.size() != 0) {
            Iterator<Marker> markerIterator = this.mOverlayList.iterator();

            while (markerIterator.hasNext()) {
                Marker marker = markerIterator.next();
                marker.remove();
            }

            this.mOverlayList.clear();
            this.options.clear();
        }
    }

    /**
     * Keeps the given marker and removes every other one from the map, matching on
     * getMarkerInstance equality. The removed markers stay in mOverlayList until the next
     * removeBikeMarkers or addToMap. Marker must be non-null when any markers are tracked.
     */
    public final void setMarkerVisible(Marker marker) {
        if (this.mMidMap == null) {
            return;
        }

        if (this.mOverlayList != null && this.mOverlayList.size() != 0) {
            Iterator<Marker> markerIterator = this.mOverlayList.iterator();

            while (markerIterator.hasNext()) {
                Marker otherMarker = markerIterator.next();
                if (!otherMarker.getMarkerInstance().equals(marker.getMarkerInstance())) {
                    otherMarker.remove();
                }
            }

        }
    }

    public final void resumeNearbyMarker(Marker marker) {
        if (marker != null) {
            marker.remove();
        }

        // A copy is needed: addToMap first calls removeBikeMarkers, which clears this.options, and
        // later clears its argument, so passing this.options would leave nothing to place.
        List<MarkerOption> options = new CopyOnWriteArrayList<>();
        options.addAll(this.options);
        this.addToMap(options);
    }

    // Builds a rectangle centred on center whose corner is the position farthest from it.
    private List<LatLng> calculateRect(LatLng center, List<LatLng> mPositions) {
        // -1 means no distance recorded yet; real distances are never negative, so the first point
        // always sets it. Callers only pass a non-empty list, which keeps maxLatLng from staying
        // null.
        double maxDistance = -1.0D;
        LatLng maxLatLng = null;

        LatLng maxRight;
        // The loop update copies maxRight into maxLatLng each pass; for a nearer point the else
        // branch first resets maxRight to the previous farthest, so maxLatLng only changes when a
        // point is farther.
        for (Iterator<LatLng> positionIterator = mPositions.iterator(); positionIterator.hasNext(); maxLatLng = maxRight) {
            maxRight = positionIterator.next();
            if (maxDistance < 0.0D) {
                maxDistance = DistanceUtil.getDistance(center, maxRight);
            } else {
                double currentDistance = DistanceUtil.getDistance(center, maxRight);
                if (currentDistance > maxDistance) {
                    maxDistance = currentDistance;
                } else {
                    maxRight = maxLatLng;
                }
            }
        }

        // The farthest point is mirrored through the centre. Example: centre (10, 20), farthest
        // (11, 22) gives (9, 18) and corners (11, 18), (9, 18), (9, 22), (11, 22).
        double oppositeLatitude = 2.0D * center.latitude - maxLatLng.latitude;
        double oppositeLongitude = 2.0D * center.longitude - maxLatLng.longitude;
        List<LatLng> rect = new ArrayList<>();
        LatLng point2 = new LatLng(maxLatLng.latitude, oppositeLongitude);
        LatLng point3 = new LatLng(oppositeLatitude, oppositeLongitude);
        LatLng point4 = new LatLng(oppositeLatitude, maxLatLng.longitude);
        rect.add(point2);
        rect.add(point3);
        rect.add(point4);
        rect.add(maxLatLng);
        // The centre lies inside the rectangle, so adding it does not widen the bounds.
        rect.add(center);
        return rect;
    }

    /**
     * Supplies the centre used when a zoom method is called with zoomMyPosition set.
     */
    protected abstract LatLng getCenterPosition();

    /**
     * Frames all recorded positions around a centre (own position or current camera target) by
     * building bounds from calculateRect and animating to them over a duration of 200. The
     * orientation and bottomHeight values go to MapStatusFactory together with a constant 40.
     */
    public void zoomToSpan(int orientation, int bottomHeight, boolean zoomMyPosition) {
        if (this.mMidMap == null) {
            return;
        }

        if (this.mPositions != null && this.mPositions.size() != 0) {
            LatLng centerPoint;
            if (zoomMyPosition) {
                centerPoint = this.getCenterPosition();
            } else {
                centerPoint = this.mMidMap.getMapStatus().target;
            }


            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            Iterator<LatLng> pointIterator = this.calculateRect(centerPoint, this.mPositions).iterator();

            while (pointIterator.hasNext()) {
                LatLng latLng = pointIterator.next();
                builder.include(latLng);
            }


            MapStatus mapStatus = MapStatusFactory.newLatLngBounds(builder.build(), orientation, bottomHeight, 40);
            this.mMidMap.animateMapStatus(mapStatus, 200L);

        }
    }

    /**
     * Works like zoomToSpan, but when bool is false it first checks whether the framed bounds
     * already fit on screen and may return without animating; bool true always animates.
     */
    public void zoomToSpanAndDontThinkTooMuch(int orientation, int bottomHeight, boolean zoomMyPosition, boolean bool) {
        if (this.mMidMap == null) {
            return;
        }

        if (this.mPositions != null && this.mPositions.size() != 0) {
            LatLng center;
            if (zoomMyPosition) {
                center = this.getCenterPosition();
            } else {
                center = this.mMidMap.getMapStatus().target;
            }


            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            Iterator<LatLng> pointIterator = this.calculateRect(center, this.mPositions).iterator();

            while (pointIterator.hasNext()) {
                LatLng latlng = pointIterator.next();
                builder.include(latlng);
            }

            LatLngBounds mLatLngBounds = builder.build();
            MapStatus mapStatus = MapStatusFactory.newLatLngBounds(mLatLngBounds, orientation, bottomHeight, 40);
            if (!bool) {
                // On screen y grows downward, so the northeast corner gives the top-right point
                // and the southwest corner the bottom-left one; newviewport is built as left sw.x,
                // top ne.y, right ne.x, bottom sw.y.
                Point min = this.mMidMap.getProjection().toScreenLocation(mLatLngBounds.northeast);
                Point max = this.mMidMap.getProjection().toScreenLocation(mLatLngBounds.southwest);
                // The viewport runs from 0,0 to orientation by bottomHeight.
                Rect viewport = new Rect(0, 0, orientation, bottomHeight);
                Rect newviewport = new Rect(max.x, min.y, min.x, max.y);
                // Example: viewport 1080 by 1920, bounds projected to 100,300 to 900,1500 and zoom
                // 15 means no animation; the same bounds at zoom 11 still animate.
                if (viewport.contains(newviewport) && this.mMidMap.getMapStatus().zoom > MIN_ZOOM) {
                    Log.d(TAG, "viewport contains newviewport and zoom level is ok, don't have to zoomIn");
                    return;
                }
            }

            this.mMidMap.animateMapStatus(mapStatus, 200L);

        }
    }

}
