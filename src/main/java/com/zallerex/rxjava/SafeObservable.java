/*
 * Abstract subclass of NullableObservable that adds no members of its own.
 */
package com.zallerex.rxjava;

public abstract class SafeObservable<T> extends NullableObservable<T> {
}
