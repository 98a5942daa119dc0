/*
 * Writes any Java array, primitive or object, as a JSON array, handing each element to the
 * converter that TurboSerializer returns.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.TurboSerializer;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Array;

public final class ArrayConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new ArrayConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException, JsonParseException {
        if (object == null) {
            writer.nullValue();
        } else {
            Class componentType = object.getClass().getComponentType();
            // Primitive arrays use one converter chosen from the component type. Object elements
            // are written with the converter for their runtime class.
            TypeConverter componentConverter = componentType.isPrimitive()
                    ? TurboSerializer.getConverter(componentType) : null;
            // For an int[] {1, 2}, getConverter(int.class) gives IntegerConverter, Array.get boxes
            // each int, and the output is [1,2]. For a String[][], each inner array is looked up
            // by its own class and written by this converter again.
            writer.beginArray();
            int length = Array.getLength(object);
            for (int i = 0; i < length; i++) {
                Object o = Array.get(object, i);
                // Only object arrays can hold null, and such an element is written as null because
                // there is no class to look up.
                if (o == null) {
                    writer.nullValue();
                } else {
                    TypeConverter converter = componentConverter != null
                            ? componentConverter : TurboSerializer.getConverter(o.getClass());
                    converter.write(o, writer);
                }
            }
            writer.endArray();
        }
    }
}
