// Stand-in for the Tencent map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.tencent.tencentmap.mapsdk.maps;

public final class TencentMapOptions {

    private String customAssetsPath;

    /** The assets folder the map's custom styles are read from. */
    public void setCustomAssetsPath(String path) {
        // Only stored; no style is ever loaded from this path here.
        customAssetsPath = path;
    }

    public String getCustomAssetsPath() {
        return customAssetsPath;
    }
}
