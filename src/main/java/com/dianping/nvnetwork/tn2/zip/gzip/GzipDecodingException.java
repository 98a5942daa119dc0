/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.dianping.nvnetwork.tn2.zip.gzip;

public class GzipDecodingException extends Exception {
    public GzipDecodingException(String message) {
        super(message);
    }
}
