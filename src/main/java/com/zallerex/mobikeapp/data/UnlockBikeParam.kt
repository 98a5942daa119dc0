/*
 * Carries the inputs of one bike unlock request: create stamps the current time, and
 * isEffectiveData treats the request as stale once that stamp is 30 seconds or more away from the
 * clock in either direction.
 */
package com.zallerex.mobikeapp.data

/**
 * 解锁车辆需要的参数
 */
data class UnlockBikeParam(
    val bikeCode: String,       // 车辆码
    val fromQrCode: Boolean,    // 是否是扫二维码解锁
    val isNearbyUnlock: Boolean = false,       // 是否是就近解锁
    val mode: Int,              // 解锁模式
    val unlockFrom: Int,        // 解锁来源
    val timeStamp: Long,    //请求发起时间
    val requestId: String   // 解锁requestID
) {
    companion object {
        fun create(bikeCode: String, mode: Int, unlockFrom: Int, fromQrCode: Boolean = false, isNearbyUnlock: Boolean = false,requestId:String): UnlockBikeParam {
            return UnlockBikeParam(bikeCode, fromQrCode, isNearbyUnlock, mode, unlockFrom, System.currentTimeMillis(),requestId)
        }
    }

    // 请求发起时间与当前时间相差不到30秒时有效
    fun isEffectiveData(): Boolean {
      return  Math.abs(System.currentTimeMillis() - timeStamp) < 30*1000
    }

    /**
     * Encodes the scan source as 0 for a QR code unlock and 1 otherwise.
     */
    val byCode: Int
        get() = if (fromQrCode) 0 else 1
}
