package com.meituan.android.yoda.config.launch;

import com.meituan.android.yoda.interfaces.EventListener;

/**
 * How a verification is shown: mode 0 opens the verification screen for a page type (dialog
 * types show over the caller's screen), another mode shows the page as a widget in the caller's
 * container view (sceneId, -1 for none); the listener hears the start (0) and end (1) of the
 * page-data request.
 */
public final class LaunchConfig2 {

    private static final LaunchConfig2 INSTANCE = new LaunchConfig2();

    private int mode;
    private int sceneId = -1;
    private EventListener<Integer> eventListener;

    private LaunchConfig2() {
    }

    public static LaunchConfig2 getInstance() {
        return INSTANCE;
    }

    public int getMode() {
        return mode;
    }

    public int getSceneId() {
        return sceneId;
    }

    public EventListener<Integer> getEventListener() {
        return eventListener;
    }
}
