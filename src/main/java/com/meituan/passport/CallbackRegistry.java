/*
 * Keeps Checker callbacks by string key behind weak references and runs the one stored under
 * currentKey.
 */
package com.meituan.passport;

import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry {
    protected Map<String, WeakReference<Checker>> listeners = new HashMap<>();

    private String currentKey;

    /**
     * Returns false for an empty key, a key with no entry, a null entry or a checker already
     * collected; otherwise it returns that checker's own answer.
     */
    public boolean invokeCurrent() {
        if (TextUtils.isEmpty(currentKey) || !listeners.containsKey(currentKey)) {
            return false;
        }
        WeakReference<Checker> ref = listeners.get(currentKey);
        if (ref == null) {
            return false;
        }
        Checker checker = ref.get();
        if (checker == null) {
            return false;
        }
        return checker.check();
    }

    public interface Checker {
        boolean check();
    }
}
