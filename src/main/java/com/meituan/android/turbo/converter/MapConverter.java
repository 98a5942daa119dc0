/*
 * Writes a Map as a JSON object whose members follow the map's entry iteration order.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.TurboSerializer;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.IOException;
import java.util.Map;

public final class MapConverter extends TypeConverter {
    public static final TypeConverter INSTANCE = new MapConverter();

    @Override
    public <T> void write(T object, JsonWriter writer) throws IOException, JsonParseException {
        if (object == null) {
            writer.nullValue();
        } else {
            Map map = (Map) object;
            writer.beginObject();
            for (Object o : map.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                // Keys become names through String.valueOf, so key 1 becomes "1" and a null key
                // becomes "null". Keys 1 and "1" therefore give the same name.
                writer.name(String.valueOf(entry.getKey()));
                if (entry.getValue() == null) {
                    writer.nullValue();
                } else {
                    // Values are looked up by runtime class, so a nested map or list recurses
                    // through the converters.
                    TypeConverter valueConvertor = TurboSerializer.getConverter(entry.getValue().getClass());
                    valueConvertor.write(entry.getValue(), writer);
                }
            }
            writer.endObject();
        }
    }
}
