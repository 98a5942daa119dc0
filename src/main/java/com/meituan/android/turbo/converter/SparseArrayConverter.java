/*
 * Writes a SparseArray as an object holding its size and two position-aligned arrays of keys and
 * values. Each value is written by the converter for its runtime class.
 */
package com.meituan.android.turbo.converter;

import android.util.SparseArray;

import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.TurboSerializer;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;

public class SparseArrayConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new SparseArrayConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException, JsonParseException {
        SparseArray array = (SparseArray) object;

        if (array == null) {
            writer.nullValue();
        } else {
            // size is read once and bounds both loops, so mKeys and mValues have equal length.
            // After put(5,"a") and then put(2,"b"), keyAt yields the keys in ascending order,
            // giving {"mSize":2,"mKeys":[2,5],"mValues":["b","a"]}.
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
                Object o = array.valueAt(i);
                // A null value has no class to look up, so it is written as JSON null in its slot.
                if (o == null) {
                    writer.nullValue();
                } else {
                    TypeConverter componentConverter = TurboSerializer.getConverter(o.getClass());
                    componentConverter.write(o, writer);
                }
            }
            writer.endArray();
            writer.endObject();
        }
    }
}
