package com.meituan.snare;

/**
 * The crash handler used when the app names none.
 */
public class DefaultSnareHandler implements SnareHandler {
}
