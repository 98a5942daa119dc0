// Stand-in for the JSON parser-generator library (org.snailya.kotlinparsergenerator), which no
// registry serves: its adapters, over Jackson, written from their callers.
package org.snailya.kotlinparsergenerator;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles a field that an object adapter does not know: it is recorded once per adapter class
 * (and logged), and the caller skips its value.
 */
public class e {
    public static final e a = new e();

    private final Set<String> seen = Collections.synchronizedSet(new HashSet<String>());

    public void a(String fieldName, Object adapter) {
        String key = (adapter == null ? "?" : adapter.getClass().getName()) + "." + fieldName;
        if (seen.add(key)) {
            System.out.println("Unknown JSON field " + key);
        }
    }

    public static void a(String fieldName, d<?> adapter) {
        a.a(fieldName, (Object) adapter);
    }
}
