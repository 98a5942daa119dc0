// Stand-in for the app-protection SDK's class installer, which no registry serves; it records
// which classes asked to be installed and supplies none of their native code.
package mt.protect;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Installer {
    private static final Map<Class<?>, Integer> INSTALLED =
            Collections.synchronizedMap(new LinkedHashMap<Class<?>, Integer>());

    private Installer() {
    }

    /**
     * Called from a protected class's static initializer with the class and its key; the key is
     * kept as given.
     */
    public static void installClass(Class<?> type, int key) {
        INSTALLED.put(type, key);
    }
}
