/*
 * Writes a String as a JSON string, with JsonWriter doing the escaping; a null String becomes JSON
 * null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class StringConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new StringConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException {
        writer.value((String) object);
    }
}
