package com.meituan.snare;

/**
 * Handles the crashes that the crash monitor catches; the app names one in its metrics config.
 */
public interface SnareHandler {
}
