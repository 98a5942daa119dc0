/*
 * The self-typed parameter lets getNext return the subclass itself, so ExceptionHandler can call
 * handle on it without a cast.
 */
package com.meituan.passport.handler;

/**
 * A link of a chain of handlers; what one link leaves goes on to the next.
 */
public abstract class ChainHandler<T extends ChainHandler<T>> {
    private T next;

    public T getNext() {
        return next;
    }

    public void setNext(T next) {
        this.next = next;
    }
}
