/*
 * Writes a char as a one-character JSON string, since String.valueOf turns the boxed 'a' into "a".
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class CharConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new CharConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException {
        writer.value(String.valueOf(object));
    }
}
