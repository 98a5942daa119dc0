/*
 * Writes a Short as a JSON number, for boxed values and for the elements of a short[] alike.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class ShortConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new ShortConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException {
        writer.value((Short) object);
    }
}
