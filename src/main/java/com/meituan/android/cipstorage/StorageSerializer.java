package com.meituan.android.cipstorage;

/**
 * Turns an object stored under a key into text and back.
 */
public interface StorageSerializer<T> {
    T deserialize(String text);

    String serialize(T value);
}
