// Stand-in for the push SDK's log recorder hook: the calls a recorder the host sets takes.
package com.dianping.base.push.pushservice.recorder;

import android.app.Activity;

public interface PushRecorder {
    void logInfo(String log);

    void logDebug(String log);

    void logTagged(String tag, String log);

    void logError(String log);

    void onActivityStart(Activity activity);

    void onActivityStop(Activity activity);
}
