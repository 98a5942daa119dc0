/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.dianping.nvnetwork.tn2.zip.hpack;

public class HpackEncodingException extends Exception {
    public HpackEncodingException(String message) {
        super(message);
    }
}
