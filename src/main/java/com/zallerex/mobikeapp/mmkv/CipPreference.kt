/*
 * Backs a PreferenceSubject with CIP storage instead of platform SharedPreferences, using the
 * storage name given as preferenceFn.
 */
package com.zallerex.mobikeapp.mmkv

import android.content.SharedPreferences
import com.meituan.android.cipstorage.CIPStorageCenter
import com.zallerex.android.app.AppContext
import com.zallerex.rxjava.PreferenceSubject
import org.snailya.kotlinparsergenerator.d as ParserFactory

class CipPreference<T : Any> constructor(preferenceFn: String, key: String, adapter: ParserFactory<T>, transform: ((T) -> T)? = null, defaultValue: T? = null)
    : PreferenceSubject<T>(preferenceFn, key, adapter, transform, defaultValue) {
    override fun getPreferences(): SharedPreferences {
        // Wraps the named storage instance in a fresh CipSharedPreferences adapter on each call.
        return CipSharedPreferences(CIPStorageCenter.instance(AppContext.getContext(), preferenceFn, 2))
    }
}
