package com.zallerex.infrastructure.map.mid;

/**
 * A layer drawn with a fill and a stroke, whose colours and width are given as whole numbers.
 */
public interface MapSettings extends MapLayer {
    /**
     * set the fill colour
     *
     * @param fillColor the colour as ARGB
     */
    void setFillColor(int fillColor);

    /**
     * set the stroke colour
     *
     * @param strokeColor the colour as ARGB
     */
    void setStrokeColor(int strokeColor);

    /**
     * set the stroke width
     *
     * @param strokeWidth the width in pixels
     */
    void setStrokeWidth(int strokeWidth);
}
