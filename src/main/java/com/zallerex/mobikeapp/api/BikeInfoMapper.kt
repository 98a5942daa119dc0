/*
 * Rewrites the bike info of an UnlockInfoGot stream so that it always carries BikeType.SPOCK and
 * the battery fields of the given UnlockInfo. apply ignores its Unit input and returns the wrapped
 * observable with a per-item map. The rewrite therefore runs for each item emitted after
 * subscription. prizeInfo is passed through unchanged.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.api.UnlockResult.UnlockInfoGot
import com.zallerex.mobikeapp.data.BatteryInfo
import com.zallerex.mobikeapp.data.BikeInfo
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.data.UnlockInfo
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * 将得到的 [UnlockInfoGot] 中的车辆信息修正为 SPOCK 类型，并填入 [UnlockInfo] 中的电量信息
 */
internal class BikeInfoMapper(
    private val observable: Observable<UnlockInfoGot>,
    private val unlockInfo: UnlockInfo
) : Function<Unit, Observable<UnlockInfoGot>> {

    override fun apply(t: Unit): Observable<UnlockInfoGot> {
        return observable.map(object : Function<UnlockInfoGot, UnlockInfoGot> {
                override fun apply(unlockInfoGot: UnlockInfoGot): UnlockInfoGot {
                    // 立即修正 Type 字段，并提取信息
                    val battery = unlockInfo.remainMileagePurepower
                    // Id and coordinates are kept from the incoming bike. The operate type becomes
                    // unlockInfo.discountIconType only for EBIKE_DISCOUNT_BIKE, and
                    // OperationType.SPOCK.value for any other type. A null remainMileagePurepower
                    // is stored as 0.
                    val bikeInfo = BikeInfo(unlockInfoGot.bikeInfo.id,
                                            BikeType.SPOCK,
                                            unlockInfoGot.bikeInfo.location.latitude,
                                            unlockInfoGot.bikeInfo.location.longitude,
                                            if (unlockInfoGot.bikeInfo.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value)
                                                unlockInfo.discountIconType else OperationType.SPOCK.value,
                                            BatteryInfo(unlockInfo.batteryDisplayFlag,
                                                        unlockInfo.batteryPowerPercentage,
                                                        if (battery != null) battery else 0,
                                                        unlockInfo.batteryPowerIndex))

                    return UnlockInfoGot(bikeInfo, unlockInfoGot.prizeInfo)
                }
            })
    }
}
