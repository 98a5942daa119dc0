/*
 * Callback interface for observing a response body's reads and its closing.
 */
package com.sankuai.meituan.retrofit2;

/**
 * Watches a response body being read: the count of each read (-1 at the end or on an error) and
 * the close.
 */
public interface InputStreamObserver {
    void onRead(int count);

    void onClose();
}
