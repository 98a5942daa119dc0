/*
 * Routes messages to PushLog under the tag HWPush: info for plain messages, and errorWithException
 * so the throwable is kept.
 */
package com.dianping.huaweipush;

import com.dianping.base.push.pushservice.PushLog;

/**
 * The Huawei channel's log, in the push SDK's log.
 */
final class HWPushLogger {
    private static final String TAG = "HWPush";

    private HWPushLogger() {
    }

    static void info(String msg) {
        PushLog.info(TAG, msg);
    }

    static void error(String msg, Throwable e) {
        PushLog.errorWithException(TAG, msg, e);
    }
}
