// Stand-in for the Tencent map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.tencent.tencentmap.mapsdk.maps;

public final class UiSettings {

    private boolean tiltGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean compassEnabled = true;
    private boolean gestureScaleByMapCenter;
    private final int[] logoMargins = {-1, -1, -1, -1};
    private int logoPosition;

    public boolean isTiltGesturesEnabled() { return tiltGesturesEnabled; }
    public void setTiltGesturesEnabled(boolean enabled) { tiltGesturesEnabled = enabled; }
    public boolean isRotateGesturesEnabled() { return rotateGesturesEnabled; }
    public void setRotateGesturesEnabled(boolean enabled) { rotateGesturesEnabled = enabled; }
    public boolean isCompassEnabled() { return compassEnabled; }
    public void setCompassEnabled(boolean enabled) { compassEnabled = enabled; }
    public boolean isGestureScaleByMapCenter() { return gestureScaleByMapCenter; }
    public void setGestureScaleByMapCenter(boolean byCenter) { gestureScaleByMapCenter = byCenter; }

    /** The logo's corner and its margins in pixels (top, bottom, left, right); -1 keeps a margin as it was. */
    public void setLogoPositionWithMargin(int position, int top, int bottom, int left, int right) {
        logoPosition = position;
        int[] given = {top, bottom, left, right};
        for (int i = 0; i < given.length; i++) {
            if (given[i] != -1) {
                logoMargins[i] = given[i];
            }
        }
    }

    public int getLogoPosition() { return logoPosition; }
    public int[] getLogoMargins() { return logoMargins.clone(); }
}
