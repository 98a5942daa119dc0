/*
 * Stateless EventCallback singleton whose onEvent only forwards to
 * VoicePrintSubFragment1.onEventTriggered, which writes a debug log; one shared instance serves
 * every caller.
 */
package com.meituan.android.yoda.fragment.voiceprint;

import com.meituan.android.yoda.interfaces.EventCallback;

final class VoicePrintEventListener implements EventCallback {

    private static final VoicePrintEventListener INSTANCE = new VoicePrintEventListener();

    private VoicePrintEventListener() {}

    public static EventCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onEvent() {
        VoicePrintSubFragment1.onEventTriggered();
    }
}
