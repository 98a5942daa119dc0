/*
 * Writes a SparseLongArray as an object with mSize, its keys and the aligned long values, in the
 * same layout the other sparse converters use.
 */
package com.meituan.android.turbo.converter;

import android.annotation.SuppressLint;
import android.util.SparseLongArray;

import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;

public class SparseLongArrayConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new SparseLongArrayConverter();

    /**
     * The lint check for newer APIs is suppressed because TurboSerializer maps SparseLongArray to
     * this converter only when SDK_INT is above JELLY_BEAN_MR1.
     */
    @SuppressLint("NewApi")
    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException, JsonParseException {
        SparseLongArray array = (SparseLongArray) object;
        if (array == null) {
            writer.nullValue();
        } else {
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
                // Values are primitive longs written as JSON numbers, so no null check is needed.
                writer.value(array.valueAt(i));
            }
            writer.endArray();
            writer.endObject();
        }
    }
}
