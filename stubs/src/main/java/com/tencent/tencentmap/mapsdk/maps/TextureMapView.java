// Stand-in for the Tencent map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A map view: it holds a TencentMap, which reports itself loaded once the view exists, and draws nothing. */
public class TextureMapView extends FrameLayout {

    private final TencentMap map;
    private final TencentMapOptions options;
    private boolean resumed;

    public TextureMapView(Context context) {
        this(context, (TencentMapOptions) null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        options = new TencentMapOptions();
        map = new TencentMap(this);
    }

    public TextureMapView(Context context, TencentMapOptions options) {
        super(context);
        this.options = options == null ? new TencentMapOptions() : options;
        map = new TencentMap(this);
    }

    public TencentMap getMap() {
        return map;
    }

    public TencentMapOptions getOptions() {
        return options;
    }

    /**
     * Does nothing here, whereas the real view starts its map engine; only resume, pause and
     * destroy change this stub's state.
     */
    public void onStart() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public boolean isResumed() {
        return resumed;
    }

    public void onStop() {
    }

    public void onDestroy() {
        resumed = false;
        map.destroy();
    }
}
