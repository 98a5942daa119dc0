/*
 * Contract for every converter: write one object, cast to the type that converter expects, as JSON
 * to the given writer.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;

public abstract class TypeConverter {
    public abstract <T> void write(T object, JsonWriter writer) throws IOException, JsonParseException;
}
