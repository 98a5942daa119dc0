/*
 * Delegate that reads and writes a String in the owning PreferenceStore, under the given key or,
 * when that key is empty, the property's name.
 */
package com.zallerex.common.pref

import kotlin.reflect.KProperty

class StringPreference(
        key: String = "",
        private val default: String = ""
) : PreferenceDelegate<String>(key) {
    override fun getValue(thisRef: PreferenceStore, property: KProperty<*>): String = thisRef.getString(property.resolveKey, default)

    override fun setValue(thisRef: PreferenceStore, property: KProperty<*>, value: String) = thisRef.putString(property.resolveKey, value)
}
