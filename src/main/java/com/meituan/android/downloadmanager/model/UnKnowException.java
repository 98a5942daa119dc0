/*
 * Stands in for a failure whose class is unavailable, keeping only its text.
 */
package com.meituan.android.downloadmanager.model;

/**
 * A download failure whose own exception class could not be rebuilt on this side of the
 * service; it keeps the original message.
 */
public class UnKnowException extends Exception {
    public UnKnowException(String message) {
        super(message);
    }
}
