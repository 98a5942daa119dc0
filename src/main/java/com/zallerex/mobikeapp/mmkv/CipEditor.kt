/*
 * Adapts a CIPStorageCenter editor to the SharedPreferences.Editor interface, forwarding each put,
 * remove and clear straight to the wrapped editor and returning itself so calls chain as usual.
 */
package com.zallerex.mobikeapp.mmkv

import android.content.SharedPreferences
import com.meituan.android.cipstorage.CIPStorageCenter

/**
 * Keeps no pending changes of its own; each edit reaches the wrapped editor as soon as its put,
 * remove or clear is called.
 */
class CipEditor(private val editor: CIPStorageCenter.Editor) : SharedPreferences.Editor {
    override fun clear(): SharedPreferences.Editor {
        editor.clear()
        return this
    }

    override fun putLong(key: String, value: Long): SharedPreferences.Editor {
        editor.putLong(key, value)
        return this
    }

    override fun putInt(key: String, value: Int): SharedPreferences.Editor {
        editor.putInt(key, value)
        return this
    }

    override fun remove(key: String): SharedPreferences.Editor {
        editor.remove(key)
        return this
    }

    override fun putBoolean(key: String, value: Boolean): SharedPreferences.Editor {
        editor.putBoolean(key, value)
        return this
    }

    /**
     * A null set is passed on as is; how the store treats it is up to CIPStorageCenter.
     */
    override fun putStringSet(key: String, values: MutableSet<String>?): SharedPreferences.Editor {
        editor.putStringSet(key, values)
        return this
    }

    override fun putFloat(key: String, value: Float): SharedPreferences.Editor {
        editor.putFloat(key, value)
        return this
    }

    override fun putString(key: String, value: String?): SharedPreferences.Editor {
        editor.putString(key, value)
        return this
    }

    override fun apply() {
    }

    override fun commit(): Boolean {
        return true
    }
}
