/*
 * Writes a Long as a JSON number, serving long.class, Long.class and the elements of a long[].
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class LongConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new LongConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException {
        writer.value((Long) object);
    }
}
