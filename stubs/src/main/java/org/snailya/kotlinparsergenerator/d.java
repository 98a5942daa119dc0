// Stand-in for the JSON parser-generator library (org.snailya.kotlinparsergenerator), which no
// registry serves: its adapters, over Jackson, written from their callers.
package org.snailya.kotlinparsergenerator;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A JSON adapter of one value type: reads a value from a parser positioned on its first token and
 * writes it to a generator. The static factories give the adapters of the plain types.
 */
public abstract class d<T> {
    static final JsonFactory FACTORY = new JsonFactory();

    public abstract T parse(JsonParser jp) throws IOException;

    /**
     * @param writeEnclosing for objects, whether the start and end of the object are written too
     */
    public abstract void serialize(T t, JsonGenerator jg, boolean writeEnclosing) throws IOException;

    /**
     * The value of an answer without a body; a plain value has none (null), objects name theirs.
     */
    public T getEmpty() {
        return null;
    }

    public T parse(String json) throws IOException {
        JsonParser jp = FACTORY.createParser(json);
        try {
            jp.nextToken();
            return parse(jp);
        } finally {
            jp.close();
        }
    }

    public String serialize(T t) throws IOException {
        StringWriter writer = new StringWriter();
        JsonGenerator jg = FACTORY.createGenerator(writer);
        serialize(t, jg, true);
        jg.close();
        return writer.toString();
    }

    /**
     * The same adapter, reading a JSON null as null and writing null as a JSON null.
     */
    public d<T> nullAdapter() {
        final d<T> inner = this;
        return new d<T>() {
            @Override
            public T parse(JsonParser jp) throws IOException {
                if (jp.getCurrentToken() == JsonToken.VALUE_NULL || jp.getCurrentToken() == null) {
                    return null;
                }
                return inner.parse(jp);
            }

            @Override
            public void serialize(T t, JsonGenerator jg, boolean writeEnclosing) throws IOException {
                if (t == null) {
                    jg.writeNull();
                } else {
                    inner.serialize(t, jg, writeEnclosing);
                }
            }

            @Override
            public d<T> nullAdapter() {
                return this;
            }
        };
    }

    /**
     * An adapter of JSON arrays of this adapter's values; anything but an array reads as empty.
     */
    public d<List<T>> arrayAdapter() {
        final d<T> inner = this;
        return new d<List<T>>() {
            @Override
            public List<T> parse(JsonParser jp) throws IOException {
                List<T> list = new ArrayList<>();
                if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
                    jp.skipChildren();
                    return list;
                }
                while (jp.nextToken() != JsonToken.END_ARRAY) {
                    list.add(inner.parse(jp));
                    jp.skipChildren();
                }
                return list;
            }

            @Override
            public void serialize(List<T> list, JsonGenerator jg, boolean writeEnclosing) throws IOException {
                jg.writeStartArray();
                for (T t : list) {
                    inner.serialize(t, jg, true);
                }
                jg.writeEndArray();
            }
        };
    }

    private static final d<Boolean> BOOLEAN = new d<Boolean>() {
        @Override
        public Boolean parse(JsonParser jp) throws IOException {
            return jp.getValueAsBoolean();
        }

        @Override
        public void serialize(Boolean t, JsonGenerator jg, boolean writeEnclosing) throws IOException {
            jg.writeBoolean(t);
        }
    };

    private static final d<Double> DOUBLE = new d<Double>() {
        @Override
        public Double parse(JsonParser jp) throws IOException {
            return jp.getValueAsDouble();
        }

        @Override
        public void serialize(Double t, JsonGenerator jg, boolean writeEnclosing) throws IOException {
            jg.writeNumber(t);
        }
    };

    private static final d<Long> LONG = new d<Long>() {
        @Override
        public Long parse(JsonParser jp) throws IOException {
            return jp.getValueAsLong();
        }

        @Override
        public void serialize(Long t, JsonGenerator jg, boolean writeEnclosing) throws IOException {
            jg.writeNumber(t);
        }
    };

    private static final d<Integer> INT = new d<Integer>() {
        @Override
        public Integer parse(JsonParser jp) throws IOException {
            return jp.getValueAsInt();
        }

        @Override
        public void serialize(Integer t, JsonGenerator jg, boolean writeEnclosing) throws IOException {
            jg.writeNumber(t);
        }
    };

    private static final d<String> STRING = new d<String>() {
        @Override
        public String parse(JsonParser jp) throws IOException {
            return jp.getValueAsString();
        }

        @Override
        public void serialize(String t, JsonGenerator jg, boolean writeEnclosing) throws IOException {
            jg.writeString(t);
        }
    };

    private static final d<kotlin.Unit> UNIT = new d<kotlin.Unit>() {
        @Override
        public kotlin.Unit parse(JsonParser jp) throws IOException {
            jp.skipChildren();
            return kotlin.Unit.INSTANCE;
        }

        @Override
        public void serialize(kotlin.Unit t, JsonGenerator jg, boolean writeEnclosing) throws IOException {
            jg.writeNull();
        }

        @Override
        public kotlin.Unit getEmpty() {
            return kotlin.Unit.INSTANCE;
        }
    };

    /** Values that are skipped: an answer whose body only tells success. */
    public static d<kotlin.Unit> d() {
        return UNIT;
    }

    /** Booleans. */
    public static d<Boolean> c() {
        return BOOLEAN;
    }

    /** Doubles. */
    public static d<Double> e() {
        return DOUBLE;
    }

    /** Longs. */
    public static d<Long> f() {
        return LONG;
    }

    /** Ints. */
    public static d<Integer> g() {
        return INT;
    }

    /** Strings. */
    public static d<String> h() {
        return STRING;
    }
}
