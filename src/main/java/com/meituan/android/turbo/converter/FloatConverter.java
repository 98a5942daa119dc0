/*
 * Writes a Float as a JSON number, so NaN or infinite values fail unless the JsonWriter is
 * lenient.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class FloatConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new FloatConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException {
        writer.value((Float) object);
    }
}
