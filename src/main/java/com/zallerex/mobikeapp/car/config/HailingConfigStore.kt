/*
 * Stores JSON strings in private shared preferences under a key built from the preference name, a
 * city code and a type. It reads back the type 3 entry for the city name the location provider
 * reports now, parsed as a CarIndexAdModel. Each list getter loads and parses that entry again.
 */
package com.zallerex.mobikeapp.car.config

import android.content.Context
import android.text.TextUtils
import com.zallerex.mobikeapp.carpool.index.model.CarIndexAdModel
import com.zallerex.mobikeapp.util.LocationProviderHolder
import timber.log.Timber

object HailingConfigStore {

    private const val prefsName = "hailing_config"

    fun saveCache(ctx:Context,cityCode:String,type:Int, json:String?) {
        // A null or empty json is ignored, so any earlier entry under the same key is kept.
        if(TextUtils.isEmpty(json))return ;
        Timber.d("save cached data %s",json)
        // The key is plain concatenation. For example, city "ab" with type 3 gives
        // "hailing_configab3".
        ctx.getSharedPreferences(prefsName,Context.MODE_PRIVATE).edit().putString(prefsName+cityCode+type,json).apply();
    }

    fun loadCache(ctx: Context):CarIndexAdModel?{
        val provider = LocationProviderHolder.getProvider()
        var currentCityCode = provider.getCityName()
        currentCityCode?.let {
            // reads the entry that was saved with type 3
            val data = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(prefsName + currentCityCode + "3", "")
            Timber.d("read json from SP: %s",data)
            return if(!TextUtils.isEmpty(data)){
                CarIndexAdModel.parse(data)
            }else null
        }
        // Returned when the provider has no city name.
        return null
    }

    fun getCachedStrings(ctx: Context):List<String>?{
        return loadCache(ctx)?.config?.tags
    }

    fun getCachedIntegers(ctx: Context):List<Int>?{
        return loadCache(ctx)?.config?.thanksFees
    }
}
