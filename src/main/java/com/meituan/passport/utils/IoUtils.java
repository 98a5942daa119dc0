/*
 * One static helper, close, which swallows IOException so it can sit in a finally block without
 * replacing an exception already being thrown.
 */
package com.meituan.passport.utils;

import java.io.Closeable;
import java.io.IOException;

/**
 * Stream helpers of the passport.
 */
public final class IoUtils {
    private IoUtils() {
    }

    /**
     * Closes the stream; a null stream or a failure to close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
