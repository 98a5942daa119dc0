/*
 * Writes a Double as a JSON number; JsonWriter rejects NaN and infinite values unless it is
 * lenient.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class DoubleConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new DoubleConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException {
        writer.value((Double) object);
    }
}
