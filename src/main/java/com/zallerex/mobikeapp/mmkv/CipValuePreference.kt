/*
 * Backs a PreferenceDefaultSubject with CIP storage; unlike CipPreference, its default value is
 * required and non-null.
 */
package com.zallerex.mobikeapp.mmkv

import android.content.SharedPreferences
import com.meituan.android.cipstorage.CIPStorageCenter
import com.zallerex.android.app.AppContext
import com.zallerex.rxjava.PreferenceDefaultSubject
import org.snailya.kotlinparsergenerator.d as ParserFactory

class CipValuePreference<T : Any> constructor(preferenceFn: String, key: String, defaultValue: T, adapter: ParserFactory<T>, transform: ((T) -> T)? = null)
    : PreferenceDefaultSubject<T>(preferenceFn, key, defaultValue, adapter, transform) {
    override fun getPreferences(): SharedPreferences {
        // Opens the storage named by preferenceFn and adapts it to SharedPreferences anew on each
        // call.
        return CipSharedPreferences(CIPStorageCenter.instance(AppContext.getContext(), preferenceFn, 2))
    }
}
