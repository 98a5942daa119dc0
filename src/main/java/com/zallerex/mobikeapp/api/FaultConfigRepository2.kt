/*
 * Exposes the fault-report configuration as a non-null observable. It also offers calls to request
 * that configuration, look up fault bike types, submit a fault and fetch the stored config again.
 * Every method body is external, so only the signatures and the wiring are written here. The
 * current config lives in a preference-backed subject stored under "fault_bike_config". Two
 * private Rx functions sit beside the repository: one takes a FaultConfigResponse and returns
 * Unit, with a separate save method, and the other maps a FaultBikeTypeResponse to
 * FaultBikeTypeData.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.data.BaseResponse
import com.zallerex.mobikeapp.data.FaultBikeTypeData
import com.zallerex.mobikeapp.data.FaultBikeTypeResponse
import com.zallerex.mobikeapp.data.FaultConfigInfo
import com.zallerex.mobikeapp.data.FaultConfigResponse
import com.zallerex.rxjava.NonNullObservable
import com.zallerex.rxjava.PreferenceDefaultSubject
import io.reactivex.Completable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.functions.Function
import mt.protect.Installer

// Native bodies are registered through Installer when the classes load.
class FaultConfigRepository2(private val apiClient: ApiHub) : NonNullObservable<FaultConfigInfo>() {
    /**
     * Never empty: readers see FaultConfigInfo.empty until a config has been stored.
     */
    private val faultConfigCache = PreferenceDefaultSubject<FaultConfigInfo>(
        apiClient.apiTag,
        "fault_bike_config",
        FaultConfigInfo.empty,
        FaultConfigInfo.Companion
    )

    override val value: FaultConfigInfo
        external get

    protected override external fun subscribeActual(observer: Observer<in FaultConfigInfo>)

    external fun requestFaultConfig(
        location: Location,
        type: String,
        cityCode: String,
        userId: String,
        userName: String,
        phone: String
    ): Single<BaseResponse>

    external fun getFaultBikeType(type: String): Single<FaultBikeTypeData>

    // Callers (the short-ride fault prompt) use it.
    external fun submitFault(location: Location, bikeId: String, p2: String?, type: String, orderId: String?, p5: String?): Single<BaseResponse>

    /**
     * Returns no data itself. It only completes or fails.
     */
    external fun fetchFaultConfig(): Completable

    /**
     * Its Function<FaultConfigResponse, Unit> type fits an Rx map step whose result matters only
     * as completion. It keeps the repository it was built with.
     */
    private class FaultConfigHandler(private val repository: FaultConfigRepository2) :
        Function<FaultConfigResponse, Unit> {

        external fun saveFaultConfig(response: FaultConfigResponse)

        /**
         * Declared without a return type, so it returns Unit as the Function type requires.
         */
        override external fun apply(response: FaultConfigResponse)

        companion object {
            init {
                // Runs in the companion's static initialization, before any external member of
                // FaultConfigHandler can be reached.
                Installer.installClass(FaultConfigHandler::class.java, -536870906)
            }
        }
    }

    private object FaultBikeTypeMapper : Function<FaultBikeTypeResponse, FaultBikeTypeData> {
        init {
            Installer.installClass(FaultBikeTypeMapper::class.java, -1073741818)
        }

        external fun toFaultBikeType(response: FaultBikeTypeResponse): FaultBikeTypeData

        override external fun apply(response: FaultBikeTypeResponse): FaultBikeTypeData
    }

    companion object {
        init {
            // Registers the repository's own external members when the class initializes.
            Installer.installClass(FaultConfigRepository2::class.java, 536870927)
        }
    }
}
