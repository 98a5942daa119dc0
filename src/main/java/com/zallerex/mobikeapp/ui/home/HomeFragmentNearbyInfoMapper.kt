/*
 * An RxJava mapper that turns an API NearbyInfo into the data-layer NearbyInfo by serializing it
 * to JSON and parsing that JSON back.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.app.api.response.NearbyInfo
import io.reactivex.functions.Function
import com.zallerex.mobikeapp.data.NearbyInfo as DataNearbyInfo

internal object HomeFragmentNearbyInfoMapper : Function<NearbyInfo, DataNearbyInfo> {

    override fun apply(info: NearbyInfo): DataNearbyInfo = toDataModel(info)

    fun toDataModel(it: NearbyInfo): DataNearbyInfo {
        return DataNearbyInfo.parse(it.toJson())
    }
}
