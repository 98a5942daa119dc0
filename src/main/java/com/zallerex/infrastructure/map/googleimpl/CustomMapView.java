/*
 * Wraps the platform map view so that, while a gesture detector is present and gestures are
 * enabled, each touch event is counted by pointer. Once two or more pointers are down, the map's
 * own gestures are switched off and the events go to the scale detector instead. Dropping back
 * below that re-enables every map gesture after a short delay. The scroll-during-rotate-or-zoom
 * preference is kept locally, so it can be set before init and is applied when the map arrives.
 */
package com.zallerex.infrastructure.map.googleimpl;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

/**
 * MapView that hands multi-touch events to a scale detector while the map's own gestures are switched off.
 */
public class CustomMapView extends MapView {
    /**
     * Set by init once the map is ready; until then the gesture toggles below do nothing.
     */
    private GoogleMap googleMap;
    /**
     * Remembered so that init can apply a value that was set before the map was ready.
     */
    private boolean scrollDuringRotateOrZoom = true;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * When true, dispatchTouchEvent skips all pointer tracking and passes events straight to the
     * map view.
     */
    private boolean gesturesDisabled = false;
    /**
     * The number of pointers down right now; it is reset to 1 on the first DOWN and to 0 on the
     * final UP.
     */
    private int activePointers = 0;
    private boolean multiTouch = false;
    private long lastTouchTime = 0;
    private float lastScale = -1;
    /**
     * Runs the delayed re-enable; disableGestures clears its queue, so a pending re-enable cannot
     * undo a later disable.
     */
    private Handler handler = new Handler();

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    public void init(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.getUiSettings().setScrollGesturesEnabledDuringRotateOrZoom(scrollDuringRotateOrZoom);
    }

    public void allowScrollGesturesDuringRotateOrZoom(boolean allow) {
        scrollDuringRotateOrZoom = allow;
        if (googleMap != null) {
            googleMap.getUiSettings().setScrollGesturesEnabledDuringRotateOrZoom(allow);
        }
    }

    public void setGesturesDisabled(boolean gesturesDisabled) {
        this.gesturesDisabled = gesturesDisabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector != null && !gesturesDisabled) {
            gestureDetector.onTouchEvent(ev);
            final int pointerCount = ev.getPointerCount();
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    activePointers = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    activePointers++;
                    // With two fingers, DOWN sets the count to 1, this raises it to 2, and a
                    // pointerCount of 2 marks multi-touch.
                    multiTouch = pointerCount > 1;
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    activePointers--;
                    // Going from 3 to 2 pointers keeps multi-touch on; any other result, such as 2
                    // to 1, ends it.
                    if (2 != activePointers) {
                        multiTouch = false;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    activePointers = 0;
                    break;
            }
            if (activePointers > 1 && multiTouch) {
                disableGestures();
                // The scale detector's result is returned here, so the map view never sees this
                // event.
                return scaleDetector.onTouchEvent(ev);
            } else {
                restoreGestures();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void restoreGestures() {
        if (googleMap != null && !googleMap.getUiSettings().isScrollGesturesEnabled()) {
            // Runs only when scrolling is currently off, and waits 50 ms; a disable during that
            // window removes the posted task.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    googleMap.getUiSettings().setAllGesturesEnabled(true);
                }
            }, 50);
        }
    }

    private void disableGestures() {
        handler.removeCallbacksAndMessages(null);
        if (googleMap != null && googleMap.getUiSettings().isScrollGesturesEnabled()) {
            googleMap.getUiSettings().setAllGesturesEnabled(false);
        }
    }
}
