// Stand-in for the Tencent map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

public final class Marker extends Overlay {

    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private float rotation;
    private String title;
    private EmergeAnimation animation;

    public Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("marker's position can not be null");
        }
        position = options.position;
        icon = options.icon;
        title = options.title;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        rotation = options.rotation;
        zIndex = options.zIndex;
        visible = options.visible;
    }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("marker's position can not be null");
        }
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public BitmapDescriptor getIcon() { return icon; }
    public void setAnchor(float u, float v) { anchorU = u; anchorV = v; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
    public void setRotation(float rotation) { this.rotation = rotation; }
    public float getRotation() { return rotation; }
    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }

    /** Records the animation; the stand-in shows the marker at once. */
    public void setAnimation(EmergeAnimation animation) { this.animation = animation; }
    public EmergeAnimation getAnimation() { return animation; }
}
