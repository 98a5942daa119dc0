/*
 * Turns an object into a JSON string by choosing a TypeConverter for its runtime class and letting
 * that converter write to a Gson JsonWriter. Container converters call back into getConverter for
 * each element, so a nested structure is written by recursion through this class. All lookups
 * share one concurrent map. The static block fills that map with built-in entries, and
 * getConverter adds to it as new classes arrive. A class with no built-in converter needs a
 * companion class named after it with the suffix _TurboTool.
 */
package com.meituan.android.turbo;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.converter.ArrayConverter;
import com.meituan.android.turbo.converter.BooleanConverter;
import com.meituan.android.turbo.converter.ByteConverter;
import com.meituan.android.turbo.converter.CharConverter;
import com.meituan.android.turbo.converter.CollectionConverter;
import com.meituan.android.turbo.converter.DoubleConverter;
import com.meituan.android.turbo.converter.FloatConverter;
import com.meituan.android.turbo.converter.IntegerConverter;
import com.meituan.android.turbo.converter.LongConverter;
import com.meituan.android.turbo.converter.MapConverter;
import com.meituan.android.turbo.converter.ShortConverter;
import com.meituan.android.turbo.converter.SparseArrayConverter;
import com.meituan.android.turbo.converter.SparseBooleanArrayConverter;
import com.meituan.android.turbo.converter.SparseIntArrayConverter;
import com.meituan.android.turbo.converter.SparseLongArrayConverter;
import com.meituan.android.turbo.converter.StringConverter;
import com.meituan.android.turbo.converter.TypeConverter;
import com.meituan.android.turbo.exceptions.JsonParseException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class TurboSerializer {
    /**
     * Maps an exact Class to its converter, and lookups never follow subclassing.
     * ConcurrentHashMap lets concurrent toJson calls cache new entries without outside locking,
     * but it rejects null keys and null values.
     */
    private static final Map<Class, TypeConverter> CONVERTERS = new ConcurrentHashMap<>();

    static {
        // Primitive classes are registered beside the boxed ones because ArrayConverter looks
        // converters up by a primitive array's component type, such as int.class for an int[].
        CONVERTERS.put(boolean.class, BooleanConverter.INSTANCE);
        CONVERTERS.put(Boolean.class, BooleanConverter.INSTANCE);
        CONVERTERS.put(byte.class, ByteConverter.INSTANCE);
        CONVERTERS.put(Byte.class, ByteConverter.INSTANCE);
        CONVERTERS.put(short.class, ShortConverter.INSTANCE);
        CONVERTERS.put(Short.class, ShortConverter.INSTANCE);
        CONVERTERS.put(int.class, IntegerConverter.INSTANCE);
        CONVERTERS.put(Integer.class, IntegerConverter.INSTANCE);
        CONVERTERS.put(long.class, LongConverter.INSTANCE);
        CONVERTERS.put(Long.class, LongConverter.INSTANCE);
        CONVERTERS.put(float.class, FloatConverter.INSTANCE);
        CONVERTERS.put(Float.class, FloatConverter.INSTANCE);
        CONVERTERS.put(double.class, DoubleConverter.INSTANCE);
        CONVERTERS.put(Double.class, DoubleConverter.INSTANCE);
        CONVERTERS.put(char.class, CharConverter.INSTANCE);
        CONVERTERS.put(Character.class, CharConverter.INSTANCE);
        CONVERTERS.put(String.class, StringConverter.INSTANCE);

        CONVERTERS.put(List.class, CollectionConverter.INSTANCE);
        CONVERTERS.put(ArrayList.class, CollectionConverter.INSTANCE);
        CONVERTERS.put(LinkedList.class, CollectionConverter.INSTANCE);
        CONVERTERS.put(Set.class, CollectionConverter.INSTANCE);
        CONVERTERS.put(HashSet.class, CollectionConverter.INSTANCE);
        CONVERTERS.put(LinkedHashSet.class, CollectionConverter.INSTANCE);
        CONVERTERS.put(Collection.class, CollectionConverter.INSTANCE);
        CONVERTERS.put(Map.class, MapConverter.INSTANCE);
        CONVERTERS.put(HashMap.class, MapConverter.INSTANCE);
        CONVERTERS.put(LinkedHashMap.class, MapConverter.INSTANCE);

        // Android Specific
        CONVERTERS.put(SparseArray.class, SparseArrayConverter.INSTANCE);
        CONVERTERS.put(SparseIntArray.class, SparseIntArrayConverter.INSTANCE);
        CONVERTERS.put(SparseBooleanArray.class, SparseBooleanArrayConverter.INSTANCE);
        // JELLY_BEAN_MR1 is API 17, so SparseLongArray, which the platform added in API 18, is
        // mapped only where it exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            CONVERTERS.put(SparseLongArray.class, SparseLongArrayConverter.INSTANCE);
        }

        // Runs last, so any entry it added would replace a built-in one for the same class.
        registerDefaults(CONVERTERS);
    }

    /**
     * Each call writes into its own StringWriter, so the result holds only this object's JSON. Any
     * Exception raised on the way, including a JsonParseException from getConverter, comes out
     * wrapped in a new JsonParseException. A null object fails at getClass and is wrapped the same
     * way.
     */
    public static <T> String toJson(T object) throws JsonParseException {
        try {
            StringWriter stringWriter = new StringWriter();
            JsonWriter writer = new JsonWriter(Streams.writerForAppendable(stringWriter));
            TypeConverter converter = getConverter(object.getClass());
            converter.write(object, writer);
            return stringWriter.toString();
        } catch (Exception e) {
            throw new JsonParseException(e);
        }
    }

    /**
     * Checks run in a fixed order: exact entry, array, Map, Collection, then generated class, and
     * every hit is cached under the exact type. For example, a TreeMap has no entry but is
     * assignable to Map, so MapConverter is stored under TreeMap.class. Because Map is tested
     * before Collection, a class implementing both gets MapConverter.
     */
    public static TypeConverter getConverter(Class type) throws JsonParseException {
        TypeConverter converter = CONVERTERS.get(type);
        if (converter != null) {
            return converter;
        } else if (type.isArray()) {
            CONVERTERS.put(type, ArrayConverter.INSTANCE);
            return ArrayConverter.INSTANCE;
        } else if (Map.class.isAssignableFrom(type)) {
            CONVERTERS.put(type, MapConverter.INSTANCE);
            return MapConverter.INSTANCE;
        } else if (Collection.class.isAssignableFrom(type)) {
            CONVERTERS.put(type, CollectionConverter.INSTANCE);
            return CollectionConverter.INSTANCE;
        } else {
            try {
                // Loads the class named after the type plus _TurboTool and builds it with its
                // no-argument constructor; the result must be a TypeConverter or the cast fails.
                converter = (TypeConverter) Class.forName(type.getName() + "_TurboTool").newInstance();
                CONVERTERS.put(type, converter);
                return converter;
            } catch (Throwable e) {
                // Every failure ends here, from a missing class to a failed cast. The cause is
                // dropped and nothing is cached, so the next call tries to load the class again.
                throw new JsonParseException("no turbo tool found for " + type.getName() + ".");
            }
        }
    }

    private static void registerDefaults(Map<Class, TypeConverter> converters) {
        //do nothing
    }
}
