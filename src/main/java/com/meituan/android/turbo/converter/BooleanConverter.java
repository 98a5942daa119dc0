/*
 * Writes a Boolean as JSON true or false; the cast throws ClassCastException if the object is not
 * a Boolean.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public final class BooleanConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new BooleanConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException {
        writer.value((Boolean) object);
    }
}
