/*
 * A generic one-method listener whose type parameter fixes the type of the event's value.
 */
package com.meituan.android.yoda.interfaces;

/**
 * Hears one kind of event with its value.
 */
public interface EventListener<T> {

    void onEvent(T value);
}
