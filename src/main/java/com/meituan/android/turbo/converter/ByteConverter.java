/*
 * Writes a Byte as a JSON number; a byte[] reaches it through ArrayConverter with each element
 * boxed.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class ByteConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new ByteConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException {
        writer.value((Byte) object);
    }
}
