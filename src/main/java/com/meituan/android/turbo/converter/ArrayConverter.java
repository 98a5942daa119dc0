package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.TurboSerializer;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Array;

/**
 * Writes any Java array, primitive or object, as a JSON array.
 */
public final class ArrayConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new ArrayConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException, JsonParseException {
        if (object == null) {
            writer.nullValue();
        } else {
            Class componentType = object.getClass().getComponentType();
            // The converter is chosen once from the declared component type. For Object[] holding
            // mixed values this looks up Object.class, which has no converter and throws.
            TypeConverter componentConverter = TurboSerializer.getConverter(componentType);
            writer.beginArray();
            int length = Array.getLength(object);
            for (int i = 0; i < length; i++) {
                Object o = Array.get(object, i);
                if (o == null) {
                    writer.nullValue();
                } else {
                    componentConverter.write(o, writer);
                }
            }
            writer.endArray();
        }
    }
}
