/*
 * Declares an unlock check, an unlock request and a PreCheckBaseInfo-to-UnlockData mapper whose
 * bodies are native methods registered through Installer.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.UnlockBikeParam
import com.zallerex.mobikeapp.data.UnlockData
import com.zallerex.mobikeapp.data.precheck.PreCheckBaseInfo
import io.reactivex.functions.Function
import io.reactivex.Single
import mt.protect.Installer

class UnlockRequester(private val api: ApiHub) {

    companion object {
        /**
         * Runs when UnlockRequester is initialized, so registration comes before any external
         * call; the mapper object registers itself the same way on its own first use.
         */
        init {
            // 注册本类 native 方法的实现
            Installer.installClass(UnlockRequester::class.java, 536870912)
        }
    }

    external fun checkUnlockable(): Boolean

    external fun requestUnlock(bikeParam: UnlockBikeParam, warnCodes: List<String>?, selectedWarnCodes: String?, requestId: String): Single<UnlockData>

    private object PreCheckToUnlockMapper : Function<PreCheckBaseInfo, UnlockData> {
        init {
            Installer.installClass(PreCheckToUnlockMapper::class.java, -536870908)
        }

        external override fun apply(bikeInfo: PreCheckBaseInfo): UnlockData
    }
}
