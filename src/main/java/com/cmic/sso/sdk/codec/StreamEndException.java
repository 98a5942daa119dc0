/*
 * An IOException with the fixed message "stream end", so a handler that catches IOException also
 * catches it.
 */
package com.cmic.sso.sdk.codec;

import java.io.IOException;

/**
 * Thrown by a StreamCodec hook to end the stream it writes.
 */
public class StreamEndException extends IOException {
    public StreamEndException() {
        super("stream end");
    }
}
