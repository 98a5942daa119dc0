// Stand-in for the Baidu map SDK, which no registry serves: it keeps the map's state and draws nothing.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/** A map view: it holds a BaiduMap, reports it loaded once created, and draws nothing. */
public class MapView extends FrameLayout {

    private static boolean customMapEnabled;

    private final BaiduMap map;
    private boolean zoomControlsShown = true;
    private boolean scaleControlShown = true;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, (BaiduMapOptions) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this, null);
        postLoaded();
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        map = new BaiduMap(this, options);
        if (options != null) {
            zoomControlsShown = options.zoomControlsEnabled;
        }
        postLoaded();
    }

    private void postLoaded() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    map.onLoaded();
                }
            }
        });
    }

    public static void setMapCustomEnable(boolean enable) {
        customMapEnabled = enable;
    }

    public static boolean isMapCustomEnable() {
        return customMapEnabled;
    }

    public final BaiduMap getMap() {
        return map;
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * This stub does nothing here, unlike the Baidu SDK, where onResume restarts the map's
     * rendering and must be called from the host's onResume.
     */
    public final void onResume() {
    }

    /**
     * This stub does nothing here, unlike the Baidu SDK, where onPause pauses the map's rendering
     * and must be called from the host's onPause.
     */
    public final void onPause() {
    }

    public final void onDestroy() {
        destroyed = true;
        map.clear();
    }

    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public boolean isZoomControlsShown() {
        return zoomControlsShown;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    public boolean isScaleControlShown() {
        return scaleControlShown;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        map.onTouch(event);
        return super.dispatchTouchEvent(event);
    }
}
