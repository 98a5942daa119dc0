/*
 * Exposes a fault configuration as an observable value, backed by configCache, a preference-stored
 * subject that starts from FaultConfigInfo.empty. Every method body is external, including the
 * getValue and subscribeActual overrides. These bodies are bound when the companion initializer
 * calls Installer.installClass, which runs as the class is initialized, so they work only after
 * that.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.data.FaultConfigInfo
import com.zallerex.mobikeapp.data.FaultConfigResponse
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.ValueObservable
import io.reactivex.Completable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.functions.Function
import mt.protect.Installer

class FaultConfigRepository(private val api: ApiHub) : ValueObservable<FaultConfigInfo>() {

    /**
     * Stored under the key fault_ebike_config in the preference scope named by api.apiTag.
     */
    private val configCache = api.apiTag
        .let {
            PreferenceDefaultSubject<FaultConfigInfo>(
                it,
                "fault_ebike_config",
                FaultConfigInfo.empty,
                FaultConfigInfo
            )
        }

    external fun a(): FaultConfigInfo

    external fun b(): Completable

    external fun a(
        location: Location,
        bikeId: String,
        orderId: String?,
        authToken: String,
        faultCode: String?,
        faultDescription: String?
    ): Single<BaseResponse>

    override external fun getValue(): FaultConfigInfo?

    override external fun subscribeActual(observer: Observer<in FaultConfigInfo>)

    companion object {
        init {
            // installs the native implementations of this class
            Installer.installClass(FaultConfigRepository::class.java, 15)
        }
    }

    /**
     * Maps a FaultConfigResponse to Unit for an Rx chain and keeps the owning repository. Its
     * bodies are also native and are bound by its own companion initializer.
     */
    private class FaultConfigResponseMapper(private val repository: FaultConfigRepository) :
        Function<FaultConfigResponse, Unit> {

        external fun a(response: FaultConfigResponse)

        override external fun apply(t: FaultConfigResponse)

        companion object {
            init {
                // installs the native implementations of this class
                Installer.installClass(FaultConfigResponseMapper::class.java, -1610612730)
            }
        }

    }

}
