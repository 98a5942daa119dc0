/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.dianping.nvnetwork.tn2.zip.hpack;

public class HpackDecodingException extends Exception {
    public HpackDecodingException(String message) {
        super(message);
    }
}
