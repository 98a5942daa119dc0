/*
 * Writes a SparseBooleanArray as an object holding its size, its keys and the matching values at
 * the same positions.
 */
package com.meituan.android.turbo.converter;

import android.util.SparseBooleanArray;

import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;

public class SparseBooleanArrayConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new SparseBooleanArrayConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException, JsonParseException {
        SparseBooleanArray array = (SparseBooleanArray) object;
        if (array == null) {
            writer.nullValue();
        } else {
            // Both loops run over the same size, so position i in mKeys and in mValues is one
            // mapping. Key 3 set true and key 1 set false give
            // {"mSize":2,"mKeys":[1,3],"mValues":[false,true]}.
            int size = array.size();
            writer.beginObject();

            //write key and values
            writer.name("mSize");
            writer.value(size);

            writer.name("mKeys");
            writer.beginArray();
            for (int i = 0; i < size; i++) {
                writer.value(array.keyAt(i));
            }
            writer.endArray();

            writer.name("mValues");
            writer.beginArray();
            for (int i = 0; i < size; i++) {
                // valueAt returns a primitive boolean, so no null check is needed.
                writer.value(array.valueAt(i));
            }
            writer.endArray();
            writer.endObject();
        }
    }
}
