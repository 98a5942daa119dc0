/*
 * Presents a CIPStorageCenter through the SharedPreferences interface so preference subjects can
 * read and write it: each getter forwards the key and its default to the store, and edit hands
 * back a CipEditor over the store's own editor.
 */
package com.zallerex.mobikeapp.mmkv

import android.content.SharedPreferences
import com.meituan.android.cipstorage.CIPStorageCenter
import timber.log.Timber

class CipSharedPreferences(private val cip: CIPStorageCenter) : SharedPreferences {
    override fun contains(key: String): Boolean {
        // Checks presence in the store only, whatever type the stored value has.
        return cip.contains(key)
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return cip.getBoolean(key, defValue)
    }

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        Timber.e("NO implement ")
    }

    override fun getInt(key: String, defValue: Int): Int {
        return cip.getInt(key, defValue)
    }

    override fun getAll(): MutableMap<String, *> {
        return cip.all
    }

    /**
     * Each call wraps whatever editor the store returns in a new CipEditor.
     */
    override fun edit(): SharedPreferences.Editor {
        val editor = cip.edit()
        return CipEditor(editor)
    }

    override fun getLong(key: String, defValue: Long): Long {
        return cip.getLong(key, defValue)
    }

    override fun getFloat(key: String, defValue: Float): Float {
        return cip.getFloat(key, defValue)
    }

    /**
     * Both the default and the result may be null, matching the platform signature.
     */
    override fun getStringSet(key: String, defValues: MutableSet<String>?): MutableSet<String>? {
        return cip.getStringSet(key, defValues)
    }

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        Timber.e("NO implement ")
    }

    override fun getString(key: String, defValue: String?): String? {
        return cip.getString(key, defValue)
    }
}
