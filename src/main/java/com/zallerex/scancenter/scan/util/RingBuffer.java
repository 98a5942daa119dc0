/*
 * Circular buffer: start marks the oldest slot and size the filled count, so slot (start + i) %
 * capacity holds the i-th oldest item. Every method is synchronized on the buffer, so concurrent
 * calls run one at a time.
 */
package com.zallerex.scancenter.scan.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the last {@code capacity} items added; adding to a full buffer drops the oldest.
 */
public class RingBuffer<T> {

    private final Object[] items;
    private int start;
    private int size;

    public RingBuffer(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity must be positive: " + capacity);
        }
        items = new Object[capacity];
    }

    public synchronized void add(T item) {
        if (size < items.length) {
            // While the buffer is not full, the item is written after the newest. With capacity 3,
            // adding a, b and c fills slots 0, 1 and 2.
            items[(start + size) % items.length] = item;
            size++;
        } else {
            // When full, the oldest slot is overwritten and start advances. Adding d to a, b, c
            // puts d in slot 0 and start becomes 1, giving the order b, c, d.
            items[start] = item;
            start = (start + 1) % items.length;
        }
    }

    public synchronized boolean contains(T item) {
        for (int i = 0; i < size; i++) {
            Object o = items[(start + i) % items.length];
            // The equality test handles null, so a stored null is found by contains(null).
            if (o == null ? item == null : o.equals(item)) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean isFull() {
        return size == items.length;
    }

    public synchronized int size() {
        return size;
    }

    /** The item added longest ago, or null when the buffer is empty. */
    @SuppressWarnings("unchecked")
    public synchronized T getOldest() {
        // A stored null looks the same here as an empty buffer; size tells them apart.
        return size == 0 ? null : (T) items[start];
    }

    /** The items, oldest first. */
    @SuppressWarnings("unchecked")
    public synchronized List<T> toList() {
        List<T> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add((T) items[(start + i) % items.length]);
        }
        return list;
    }
}
