/*
 * Gathers default methods that read the operation config and the current location from shared
 * holders, so implementers get them without extra code. The config comes from the operationConfig
 * stream on InstanceHolderB. loadConfigOnce returns a fresh cached value at once; otherwise it
 * waits on that same stream for a fresh one.
 */
package com.zallerex.mobikeapp.ui.splash

import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.data.OperationConfig
import com.zallerex.rxjava.mainThreadScheduler
import io.reactivex.Maybe
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * 超级无敌丑的类，仅仅用于把逻辑集中放置到一个地方
 */
interface SplashConfigProvider {
    fun currentConfig(): OperationConfig? = loadConfig()

    fun loadConfig(): OperationConfig? {
        return InstanceHolderB.getInstance().operationConfig.getValue()
    }

    fun currentLocation(): Location {
        val lastLocation = LocationServices.locationProvider.locationStream.getValue()
        // When the location stream holds no value yet, this falls back to
        // LocationServices.defaultLocation, so the result is never null.
        return lastLocation ?: LocationServices.defaultLocation
    }

    fun loadConfigOnce(): Maybe<OperationConfig> {
        val cachedConfig = InstanceHolderB.getInstance().operationConfig.getValue()
        // A stale value of 0 marks a fresh config, and only then is the cached value returned
        // without waiting.
        if (cachedConfig != null && cachedConfig.stale == 0) {
            return Maybe.just(cachedConfig)
        }

        // wait up to 7 seconds for a fresh config, falling back to the current one if there is any
        val replayOperation = InstanceHolderB.getInstance().operationConfig.filter { it.stale == 0 }
                .take(7, TimeUnit.SECONDS, mainThreadScheduler())

        // With nothing cached there is no fallback, so the Maybe completes empty when the seven
        // seconds pass without a fresh value.
        val operation = if (cachedConfig == null) {
            replayOperation.firstElement()
        } else {
            replayOperation.firstElement().defaultIfEmpty(cachedConfig)
        }
        return operation.doOnComplete(Action {
            // no op
        }).doOnSuccess(Consumer { oc ->
            oc.stale
        })
    }
}
