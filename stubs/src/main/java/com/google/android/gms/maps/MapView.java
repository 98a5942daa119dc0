// Stand-in for Google Play services maps (served only with AndroidX, which clashes with the support libraries here): it keeps the map's state and draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A map view: it holds a GoogleMap, hands it over once created, and draws nothing. */
public class MapView extends FrameLayout {

    private final GoogleMap map;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, (GoogleMapOptions) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(this, null);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        map = new GoogleMap(this, null);
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        map = new GoogleMap(this, options);
    }

    /** The map is handed over on the main thread once the view exists, as the SDK does. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        // Accepts a call from any thread, whereas the real MapView throws IllegalStateException
        // when this is called off the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && callback != null) {
                    callback.onMapReady(map);
                }
            }
        });
    }

    /**
     * Empty here, so the map is handed over even without onCreate; the real MapView needs each
     * lifecycle call forwarded to it.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        destroyed = true;
        map.clear();
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
