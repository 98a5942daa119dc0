/*
 * Writes any Collection as a JSON array in its iteration order, so a Set also becomes an array.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.TurboSerializer;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.util.Collection;

public final class CollectionConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new CollectionConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException, JsonParseException {
        if (object == null) {
            writer.nullValue();
        } else {
            writer.beginArray();
            for (Object o : (Collection) object) {
                if (o == null) {
                    writer.nullValue();
                } else {
                    // Each element's converter is chosen by its runtime class. A List holding 1
                    // and "a" therefore writes [1,"a"], and a nested collection recurses through
                    // this converter.
                    Class componentType = o.getClass();
                    TypeConverter componentConverter = TurboSerializer.getConverter(componentType);
                    componentConverter.write(o, writer);
                }
            }
            writer.endArray();
        }
    }
}
