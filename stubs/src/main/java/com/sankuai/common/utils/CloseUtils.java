// Stand-in for the group's common utils: closes a stream and ignores the error.
package com.sankuai.common.utils;

import java.io.Closeable;
import java.io.IOException;

public final class CloseUtils {
    private CloseUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do for a stream that won't close
            }
        }
    }
}
