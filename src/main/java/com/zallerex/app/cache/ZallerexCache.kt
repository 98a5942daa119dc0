/*
 * Preference-backed store named com.zallerex.app.cached that keeps one unionId string through a
 * StringPreference delegate.
 */
package com.zallerex.app.cache

import android.content.Context
import com.zallerex.common.pref.PreferenceStore
import com.zallerex.common.pref.StringPreference

class ZallerexCache(context: Context) : PreferenceStore(context, "com.zallerex.app.cached") {

    var unionId: String by StringPreference()

}
