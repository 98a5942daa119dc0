// Stand-in for the JSON parser-generator library (org.snailya.kotlinparsergenerator), which no
// registry serves: its adapters, over Jackson, written from their callers.
package org.snailya.kotlinparsergenerator;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;

/**
 * The adapter of a JSON object type: subclasses read the fields in parse and write them in
 * serializeFields; empty is the value of a missing or malformed object.
 */
public abstract class f<T> extends d<T> {
    public abstract T getEmpty();

    protected abstract void serializeFields(T t, JsonGenerator jg) throws IOException;

    @Override
    public void serialize(T t, JsonGenerator jg, boolean writeEnclosing) throws IOException {
        if (writeEnclosing) {
            jg.writeStartObject();
        }
        serializeFields(t, jg);
        if (writeEnclosing) {
            jg.writeEndObject();
        }
    }
}
