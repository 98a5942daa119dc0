/*
 * One process-wide launch setting, read through getters by the code that starts a verification.
 */
package com.meituan.android.yoda.config.launch;

import com.meituan.android.yoda.interfaces.EventListener;

/**
 * How a verification is shown: mode 0 opens the verification screen for a page type (dialog
 * types show over the caller's screen), another mode shows the page as a widget in the caller's
 * container view (sceneId, -1 for none); the listener hears the start (0) and end (1) of the
 * page-data request.
 */
public final class LaunchConfig {

    /**
     * Eagerly built, so getInstance never returns null.
     */
    private static final LaunchConfig INSTANCE = new LaunchConfig();

    /**
     * 0 until set, which is the verification-screen mode.
     */
    private int mode;
    /**
     * -1 until set, meaning no scene.
     */
    private int sceneId = -1;
    /**
     * Null until set, so readers must allow for no listener.
     */
    private EventListener<Integer> eventListener;

    private LaunchConfig() {
    }

    public static LaunchConfig getInstance() {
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
