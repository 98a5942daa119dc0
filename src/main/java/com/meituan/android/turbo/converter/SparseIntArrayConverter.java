/*
 * Writes a SparseIntArray as an object with mSize, an ascending mKeys array and an mValues array
 * aligned with it by position.
 */
package com.meituan.android.turbo.converter;

import android.util.SparseIntArray;

import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;

public class SparseIntArrayConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new SparseIntArrayConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException, JsonParseException {
        SparseIntArray array = (SparseIntArray) object;
        if (array == null) {
            writer.nullValue();
        } else {
            // Key i and value i come from the same index, so mappings 3 to 30 and 1 to 10 give
            // {"mSize":2,"mKeys":[1,3],"mValues":[10,30]}.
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
                // valueAt yields a primitive int, which cannot be null.
                writer.value(array.valueAt(i));
            }
            writer.endArray();
            writer.endObject();
        }
    }
}
