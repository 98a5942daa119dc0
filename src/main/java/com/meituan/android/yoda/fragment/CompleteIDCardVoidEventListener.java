/*
 * Provides one shared EventCallback, and every event it receives calls the static
 * CompleteIDCardFragment.logKeyEnter.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.EventCallback;

final class CompleteIDCardVoidEventListener implements EventCallback {
    /**
     * Built once at class initialization. Sharing it is possible because onEvent holds no fragment
     * reference.
     */
    private static final CompleteIDCardVoidEventListener instance = new CompleteIDCardVoidEventListener();

    private CompleteIDCardVoidEventListener() {
    }

    public static EventCallback getInstance() {
        return instance;
    }

    @Override
    public void onEvent() {
        CompleteIDCardFragment.logKeyEnter();
    }
}
