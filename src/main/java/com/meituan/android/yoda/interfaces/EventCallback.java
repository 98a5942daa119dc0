/*
 * A callback with no arguments, for events where only the fact that they happened matters.
 */
package com.meituan.android.yoda.interfaces;

/**
 * Hears an event that carries no value.
 */
public interface EventCallback {

    void onEvent();
}
