// Stand-in for the group's SDK manager callback, which no registry serves: what an SDK is told
// when the manager answers it.
package com.meituan.android.sdkmanager.callback;

public abstract class SdkCallback {

    protected abstract void onCallback(String data);

    /** Whether the callback handles the manager's answer itself. */
    protected boolean shouldHandle() {
        return true;
    }

    /** JSON the SDK sends along with its registration; none by default. */
    protected String getExtraParams() {
        return null;
    }
}
