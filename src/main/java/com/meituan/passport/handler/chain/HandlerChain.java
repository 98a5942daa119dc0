/*
 * Builds a singly linked chain by appending at the tail, so handlers run in the order they were
 * added; build returns the head, or null when nothing was added.
 */
package com.meituan.passport.handler.chain;

import com.meituan.passport.handler.ChainHandler;

/**
 * Links handlers in the order they are added and hands out the first.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class HandlerChain {
    private ChainHandler head;
    private ChainHandler tail;

    private HandlerChain() {
    }

    public static HandlerChain create() {
        return new HandlerChain();
    }

    /**
     * A null handler is skipped.
     */
    public HandlerChain add(ChainHandler handler) {
        if (handler == null) {
            return this;
        }
        if (head == null) {
            head = handler;
        } else {
            // Linking through the remembered tail keeps each add from walking the chain.
            tail.setNext(handler);
        }
        tail = handler;
        return this;
    }

    public <H extends ChainHandler> H build() {
        // Unchecked cast: the caller picks the head's type, and a wrong pick fails only where the
        // result is used.
        return (H) head;
    }
}
