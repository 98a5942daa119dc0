/*
 * Logs the id and image URL of a splash ad when one is present and returns the optional unchanged.
 * An empty optional passes through with nothing logged, and callers share one instance.
 */
package com.zallerex.modeladx.engine

import com.gojuno.koptional.Optional
import com.zallerex.modeladx.http.AdxInfo
import io.reactivex.functions.Function
import timber.log.Timber

internal class SplashCacheMapper : Function<Optional<AdxInfo>, Optional<AdxInfo>> {
    companion object {
        val instance = SplashCacheMapper()
    }

    override fun apply(info: Optional<AdxInfo>): Optional<AdxInfo> {
        info.toNullable()?.let {
            Timber.d("cache splash ${it.id}, image ${it.imageUrl()}")
        }
        return info
    }
}
