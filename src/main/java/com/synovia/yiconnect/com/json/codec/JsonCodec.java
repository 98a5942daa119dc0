/*
 * Turns JSON into beans by reflection: parse and the parseObject overloads build one bean, while
 * parseArray and parseCollection build many. Every value passes through convert, which chooses a
 * conversion from the target Java type, recurses into parseObject for nested objects and into
 * itself for array and list elements. Beans need a no-argument constructor, and fields are matched
 * by exact name, including inherited ones. JSON members that have no matching field are ignored.
 */
package com.synovia.yiconnect.com.json.codec;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Reads JSON text into the SDK's beans, field by field under the fields' own names. A String
 * field takes a nested object or array as its JSON text, so it can be parsed again later. Empty
 * text or "null" gives null; text that is not JSON throws JSONException.
 */
public class JsonCodec {

    /**
     * The top-level text must be a JSON object; text holding an array throws JSONException here,
     * so use parseArray for it.
     */
    public static <T> T parse(String json, Class<T> type) throws JSONException {
        if (isNull(json)) {
            return null;
        }
        return parseObject(new JSONObject(json), type);
    }

    public static <T> T parseObject(String json, Class<T> type) throws JSONException {
        return parse(json, type);
    }

    public static <T> T parseObject(JSONObject json, Class<T> type) throws JSONException {
        if (json == null) {
            return null;
        }
        T bean;
        try {
            // The class needs a no-argument constructor that can be called; otherwise the
            // reflective error is rethrown as a JSONException.
            bean = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new JSONException("cannot create " + type.getName() + ": " + e);
        }
        // Walks up to, but not including, Object, so inherited fields are filled too; a superclass
        // field hidden by a subclass field of the same name takes the same member.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                // Absent members, and static or transient fields, leave the field as the
                // constructor set it.
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || !json.has(field.getName())) {
                    continue;
                }
                Object value = json.get(field.getName());
                // A JSON null also leaves the field untouched instead of setting it to null.
                if (value == JSONObject.NULL) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(bean, convert(value, field.getType(), field.getGenericType()));
                } catch (IllegalAccessException e) {
                    throw new JSONException("cannot set " + field.getName() + ": " + e);
                }
            }
        }
        return bean;
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] parseArray(String json, Class<T> type) throws JSONException {
        // Empty or "null" text gives a zero-length array, never null, unlike parse.
        if (isNull(json)) {
            return (T[]) Array.newInstance(type, 0);
        }
        JSONArray array = new JSONArray(json);
        T[] result = (T[]) Array.newInstance(type, array.length());
        for (int i = 0; i < array.length(); i++) {
            // The raw class is passed as the generic type as well, so for List.class the elements
            // would stay raw JSON values.
            result[i] = (T) convert(array.get(i), type, type);
        }
        return result;
    }

    /**
     * Reads a JSON array into a new collection of the given class (an ArrayList if that class
     * cannot be created), each element as the given type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <C extends Collection> C parseCollection(String json, Class<C> collectionType, Class<?> type)
            throws JSONException {
        Collection collection;
        try {
            collection = collectionType.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // An interface such as List.class, or a class with no usable no-argument constructor,
            // falls back to ArrayList.
            collection = new ArrayList();
        }
        for (Object item : parseArray(json, type)) {
            collection.add(item);
        }
        return (C) collection;
    }

    private static boolean isNull(String json) {
        // Trims before both checks, so "  null  " counts as null.
        return json == null || json.trim().length() == 0 || "null".equals(json.trim());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type, Type genericType) throws JSONException {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (type == String.class) {
            // Any value becomes its text: a nested object or array gives compact JSON, and the
            // number 12 gives "12".
            return value.toString();
        }
        if (type == int.class || type == Integer.class) {
            // Numbers are narrowed, so 3.9 becomes 3; " 42 " is trimmed and parsed, while
            // non-numeric text throws NumberFormatException rather than JSONException.
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(value.toString().trim());
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(value.toString().trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            // Only a Boolean or the text "true", in any case, gives true; 1 or "yes" read as
            // false.
            return value instanceof Boolean ? value : Boolean.parseBoolean(value.toString().trim());
        }
        if (type == Object.class) {
            return value;
        }
        // A string holding object JSON, such as "{\"a\":1}", is parsed so that it can fill a bean;
        // any other string goes on unchanged and, for a bean type, reaches the final throw.
        if (value instanceof String && !(type.isArray() || List.class.isAssignableFrom(type))) {
            Object parsed = new JSONTokener((String) value).nextValue();
            if (parsed instanceof JSONObject) {
                value = parsed;
            }
        }
        if (type.isArray()) {
            JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
            Class<?> component = type.getComponentType();
            Object result = Array.newInstance(component, array.length());
            for (int i = 0; i < array.length(); i++) {
                Array.set(result, i, convert(array.get(i), component, component));
            }
            return result;
        }
        if (List.class.isAssignableFrom(type)) {
            JSONArray array = value instanceof JSONArray ? (JSONArray) value : new JSONArray(value.toString());
            // The element class is the first type argument only when that argument is a plain
            // class; a raw List, List<T> or List<List<X>> falls back to Object and keeps the
            // elements as raw JSON values.
            Class<?> element = Object.class;
            if (genericType instanceof ParameterizedType) {
                Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
                if (arg instanceof Class) {
                    element = (Class<?>) arg;
                }
            }
            List list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i), element, element));
            }
            return list;
        }
        if (value instanceof JSONObject) {
            return parseObject((JSONObject) value, type);
        }
        // Reached by scalars aimed at a bean type; for example, the number 5 for a YIInfoBean
        // field ends here.
        throw new JSONException("cannot read " + value + " as " + type.getName());
    }
}
