/*
 * Abstract subclass of ValueObservable that adds no members of its own.
 */
package com.zallerex.rxjava;

public abstract class SafeSubscriber<T> extends ValueObservable<T> {
}
