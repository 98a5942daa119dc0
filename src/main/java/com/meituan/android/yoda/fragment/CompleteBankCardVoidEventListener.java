/*
 * Provides one shared EventCallback, and every event it receives calls the static
 * CompleteBankCardFragment.logKeyEnter.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.interfaces.EventCallback;

final class CompleteBankCardVoidEventListener implements EventCallback {
    /**
     * Created once when the class initializes. It can be shared because onEvent touches no
     * fragment instance.
     */
    private static final CompleteBankCardVoidEventListener instance = new CompleteBankCardVoidEventListener();

    private CompleteBankCardVoidEventListener() {
    }

    public static EventCallback getInstance() {
        return instance;
    }

    @Override
    public void onEvent() {
        CompleteBankCardFragment.logKeyEnter();
    }
}
