/*
 * Writes an Integer as a JSON number; both int.class and Integer.class map here in
 * TurboSerializer.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class IntegerConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new IntegerConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException {
        writer.value((Integer) object);
    }
}
