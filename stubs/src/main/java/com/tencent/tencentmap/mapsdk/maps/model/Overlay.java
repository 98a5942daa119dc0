// Stand-in for the Tencent map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.tencent.tencentmap.mapsdk.maps.model;

/** Something a TencentMap holds; the map lends it a way to take it off. */
public abstract class Overlay {

    private Runnable remover;
    float zIndex;
    boolean visible = true;

    public final void attach(Runnable remover) {
        this.remover = remover;
    }

    public void remove() {
        if (remover != null) {
            remover.run();
            remover = null;
        }
    }

    public boolean isRemoved() {
        return remover == null;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
