package com.meituan.android.yoda.model;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * One face the liveness detector found in a frame: its box and its key points, each point given
 * relative to the box (0 to 1 across and down).
 */
public class FaceModel {

    public final Rect faceRect;
    private final float[][] keyPoints;

    public FaceModel(Rect faceRect, float[][] keyPoints) {
        this.faceRect = faceRect;
        this.keyPoints = keyPoints;
    }

    /**
     * The key points in the frame's pixels, taken from a box scaled by the factor about its
     * centre (below 1 a tighter box).
     */
    public Point[] getKeyPoints(float scale) {
        float width = faceRect.width() * scale;
        float height = faceRect.height() * scale;
        float left = faceRect.exactCenterX() - width / 2;
        float top = faceRect.exactCenterY() - height / 2;
        Point[] points = new Point[keyPoints.length];
        for (int i = 0; i < keyPoints.length; i++) {
            points[i] = new Point(Math.round(left + keyPoints[i][0] * width),
                    Math.round(top + keyPoints[i][1] * height));
        }
        return points;
    }
}
