/*
 * Holds the marker appearance, with none standing in for null.
 */
package com.baidu.middleware.map;

/**
 * How a marker appears; the order of MarkerAnimation follows the SDK's animate types.
 */
public class Animation {

    public enum MarkerAnimation {
        none,
        drop,
        grow,
        jump
    }

    private final MarkerAnimation markerAnimation;

    public Animation(MarkerAnimation markerAnimation) {
        // Null becomes none, so getMarkerAnimation never returns null.
        this.markerAnimation = markerAnimation == null ? MarkerAnimation.none : markerAnimation;
    }

    public MarkerAnimation getMarkerAnimation() {
        return markerAnimation;
    }
}
