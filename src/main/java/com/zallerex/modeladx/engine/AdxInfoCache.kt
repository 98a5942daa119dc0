/*
 * Stores one AdxInfo as a serialized string under a single preferences key. get turns it back,
 * update replaces or removes it, and clear removes it.
 */
package com.zallerex.modeladx.engine

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.toOptional
import com.zallerex.mobikeapp.model.utils.AppPreferences
import com.zallerex.mobikeapp.model.utils.SerializationUtils
import com.zallerex.modeladx.http.AdxInfo
import java.io.IOException

/**
 * The splash ad kept for the next launch, in the app's preferences: the splash shows it from here
 * when it doesn't wait for the ad service.
 */
object AdxInfoCache {
    private const val KEY = "com.zallerex.adx.splash.info"

    fun get(): Optional<AdxInfo> {
        // A stored value that is not an AdxInfo, or an IOException while reading, gives None.
        return try {
            (SerializationUtils.deserialize(AppPreferences.getInstance().getString(KEY, null)) as? AdxInfo).toOptional()
        } catch (e: IOException) {
            None
        }
    }

    fun update(info: Optional<AdxInfo>) {
        val adxInfo = info.toNullable()
        if (adxInfo == null) {
            clear()
            return
        }
        try {
            AppPreferences.getInstance().putString(KEY, SerializationUtils.serialize(adxInfo)).apply()
        } catch (e: IOException) {
            // A failed write removes the key so that the previous ad is not left in place.
            clear()
        }
    }

    fun clear() {
        AppPreferences.getInstance().remove(KEY)
    }
}
