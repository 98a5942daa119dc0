/*
 * Adapts a CipStorageDirs instance to its Editor interface by forwarding each put, remove and
 * apply call directly to that storage. Every method returns this wrapper, so calls can be chained.
 * The wrapper keeps no pending changes of its own, so each call reaches the storage as soon as it
 * is made.
 */
package com.meituan.android.cipstorage;

import java.util.Set;

@Deprecated
class EditorWrapper implements CipStorageDirs.Editor {
    /**
     * The single storage that every editor call is delegated to; the wrapper holds no other state.
     */
    private final CipStorageDirs storage;

    EditorWrapper(CipStorageDirs storage) {
        this.storage = storage;
    }

    @Override // com.meituan.android.cipstorage.CipStorageDirs.Editor
    public CipStorageDirs.Editor putBoolean(String key, boolean value) {
        this.storage.putBoolean(key, value);
        return this;
    }

    @Override // com.meituan.android.cipstorage.CipStorageDirs.Editor
    public CipStorageDirs.Editor putInt(String key, int value) {
        this.storage.putInt(key, value);
        return this;
    }

    @Override // com.meituan.android.cipstorage.CipStorageDirs.Editor
    public CipStorageDirs.Editor putLong(String key, long value) {
        this.storage.putLong(key, value);
        return this;
    }

    @Override // com.meituan.android.cipstorage.CipStorageDirs.Editor
    public CipStorageDirs.Editor putFloat(String key, float value) {
        this.storage.putFloat(key, value);
        return this;
    }

    @Override // com.meituan.android.cipstorage.CipStorageDirs.Editor
    public CipStorageDirs.Editor putString(String key, String value) {
        this.storage.putString(key, value);
        return this;
    }

    @Override // com.meituan.android.cipstorage.CipStorageDirs.Editor
    public CipStorageDirs.Editor putStringSet(String key, Set<String> values) {
        this.storage.putStringSet(key, values);
        return this;
    }

    @Override // com.meituan.android.cipstorage.CipStorageDirs.Editor
    public CipStorageDirs.Editor remove(String key) {
        this.storage.remove(key);
        return this;
    }

    @Override // com.meituan.android.cipstorage.CipStorageDirs.Editor
    public CipStorageDirs.Editor remove(String key, CipStorageType into) {
        this.storage.remove(key, into);
        return this;
    }

    @Override // com.meituan.android.cipstorage.CipStorageDirs.Editor
    public CipStorageDirs.Editor apply() {
        this.storage.apply();
        return this;
    }
}
