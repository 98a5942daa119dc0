// Stand-in for the JSON parser-generator library (org.snailya.kotlinparsergenerator), which no
// registry serves: its adapters, over Jackson, written from their callers.
package org.snailya.kotlinparsergenerator;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;

/**
 * An adapter that converts: reads a value with the inner adapter and turns it into the outer type
 * with {@link #to}, and writes an outer value by turning it back with {@link #from}.
 */
public abstract class a<From, To> extends d<To> {
    private final d<From> inner;

    public a(d<From> inner) {
        this.inner = inner;
    }

    public abstract To to(From from);

    public abstract From from(To to);

    @Override
    public To parse(JsonParser jp) throws IOException {
        return to(inner.parse(jp));
    }

    @Override
    public void serialize(To t, JsonGenerator jg, boolean writeEnclosing) throws IOException {
        inner.serialize(from(t), jg, writeEnclosing);
    }
}
