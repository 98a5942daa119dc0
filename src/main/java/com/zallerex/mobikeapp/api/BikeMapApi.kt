/*
 * Declares the map-side calls of the bike client: most public methods take a Location plus extra
 * values and return an RxJava Single or an RxCall of nearby info, fences, parking places,
 * bike-not-found results or red-packet areas, and every body is supplied natively. Nested mapper
 * types each turn one response type into its app type, and NearbyInfoCombiner merges an MPL list
 * and a red-packet list into one NearbyInfo. Mappers with no per-call data are singleton objects,
 * while those that carry a tag, a location, a fence type or a flag are classes built with those
 * values. Every nested type registers itself through Installer.installClass in an init block that
 * runs on first use of that type, before any of its external methods can be reached.
 */
package com.zallerex.mobikeapp.api

import com.zallerex.mobikeapp.data.BikeForbiddenStoppingFenceResponse
import com.zallerex.mobikeapp.data.BikeNotFound
import com.zallerex.mobikeapp.data.BikeNotFoundResponse
import com.zallerex.mobikeapp.data.BikeParkingResponse
import com.zallerex.mobikeapp.data.BikeParkingResultInfo
import com.zallerex.mobikeapp.data.BikeStoppingFenceControl
import com.zallerex.mobikeapp.data.EScooterFenceInfoResponse
import com.zallerex.mobikeapp.data.MplInfo
import com.zallerex.mobikeapp.data.Mpls
import com.zallerex.mobikeapp.data.NearbyInfo
import com.zallerex.mobikeapp.data.ParkingPlace
import com.zallerex.mobikeapp.data.ParkingPlaceResponse
import com.zallerex.mobikeapp.data.RedPacketAreaInfo
import com.zallerex.mobikeapp.data.RedPacketAreas
import com.zallerex.mobikeapp.data.SpockFenceInfo
import com.zallerex.mobikeapp.data.SpockFenceInfoResponse

/**
 * Every request method below is external, so its result comes from the native implementation
 * registered for this class rather than from Kotlin code.
 */
class BikeMapApi(private val api: ApiHub) {
    /**
     * A companion's init runs when BikeMapApi itself is initialized, so registration finishes
     * before any instance exists or any method can be invoked.
     */
    companion object {
        // Registers the native implementations of this class
        init { mt.protect.Installer.installClass(BikeMapApi::class.java, 1073741825) }
    }

    external fun b(location: com.zallerex.infrastructure.location.Location, handleError: Boolean): io.reactivex.Single<NearbyInfo>

    external fun a(location: com.zallerex.infrastructure.location.Location, mplRadius: Int, redPacketRadius: Int): io.reactivex.Single<NearbyInfo>

    private external fun b(location: com.zallerex.infrastructure.location.Location, mplRadius: Int, redPacketRadius: Int): io.reactivex.Single<NearbyInfo>

    private external fun c(location: com.zallerex.infrastructure.location.Location): io.reactivex.Single<List<MplInfo>>


    /**
     * Takes an MplInfo list and a RedPacketAreaInfo list and returns one NearbyInfo; as a
     * BiFunction it fits the combiner slot of Single.zip, and as an object it has no state, so one
     * instance serves every call.
     */
    private object NearbyInfoCombiner : io.reactivex.functions.BiFunction<List<MplInfo>, List<RedPacketAreaInfo>, NearbyInfo> {
        init { mt.protect.Installer.installClass(NearbyInfoCombiner::class.java, -536870905) }
        external override fun apply(mplList: List<MplInfo>, redPacketList: List<RedPacketAreaInfo>): NearbyInfo

        external fun a(mplList: List<MplInfo>, redPacketList: List<RedPacketAreaInfo>): NearbyInfo
    }

    /**
     * Stateless converter from BikeForbiddenStoppingFenceResponse to BikeStoppingFenceControl,
     * shaped as an RxJava Function for use with map.
     */
    private object ForbiddenStoppingFenceMapper : io.reactivex.functions.Function<BikeForbiddenStoppingFenceResponse, BikeStoppingFenceControl> {
        init { mt.protect.Installer.installClass(ForbiddenStoppingFenceMapper::class.java, -1610612729) }
        external override fun apply(it: BikeForbiddenStoppingFenceResponse): BikeStoppingFenceControl

        external fun a(it: BikeForbiddenStoppingFenceResponse): BikeStoppingFenceControl
    }

    /**
     * Stateless converter from ParkingPlaceResponse to ParkingPlace; a single shared instance is
     * enough because it keeps no fields.
     */
    private object ParkingPlaceMapper : io.reactivex.functions.Function<ParkingPlaceResponse, ParkingPlace> {
        init { mt.protect.Installer.installClass(ParkingPlaceMapper::class.java, 1073741832) }
        external override fun apply(it: ParkingPlaceResponse): ParkingPlace

        external fun a(it: ParkingPlaceResponse): ParkingPlace
    }

    /**
     * Unlike the object mappers, this one holds a BikeMapApi reference, so each instance is tied
     * to the one api it was built with.
     */
    private class BikeParkingMapper(private val bikeMapApi: BikeMapApi) : io.reactivex.functions.Function<BikeParkingResponse, BikeParkingResultInfo> {
        companion object {
            init { mt.protect.Installer.installClass(BikeParkingMapper::class.java, 1610612743) }
        }

        external override fun apply(response: BikeParkingResponse): BikeParkingResultInfo

        external fun a(response: BikeParkingResponse): BikeParkingResultInfo
    }

    /**
     * Tag and location are fixed at construction, so one instance only fits the request values it
     * was built with and cannot be shared as a singleton.
     */
    private class SpockFenceMapper(private val bikeMapApi: BikeMapApi, private val tag: String, private val location: com.zallerex.infrastructure.location.Location) : io.reactivex.functions.Function<SpockFenceInfoResponse, List<SpockFenceInfo>> {
        companion object {
            init { mt.protect.Installer.installClass(SpockFenceMapper::class.java, 536870920) }
        }

        external override fun apply(it: SpockFenceInfoResponse): List<SpockFenceInfo>

        external fun a(it: SpockFenceInfoResponse): List<SpockFenceInfo>

        /**
         * Generic Comparator tied to one SpockFenceMapper, so any ordering it gives is bound to
         * that mapper instance; compare returns negative, zero or positive by the usual Comparator
         * rule.
         */
        class SpockFenceComparator<T>(private val mapper: SpockFenceMapper) : Comparator<T> {
            companion object {
                init { mt.protect.Installer.installClass(SpockFenceComparator::class.java, 536870913) }
            }

            external override fun compare(left: T, right: T): Int
        }
    }

    /**
     * Same shape as SpockFenceMapper plus a fenceType Int, but it reads EScooterFenceInfoResponse
     * while still producing SpockFenceInfo, so both fence sources end in the same list type.
     */
    private class EScooterFenceMapper(private val bikeMapApi: BikeMapApi, private val tag: String, private val location: com.zallerex.infrastructure.location.Location, private val fenceType: Int) : io.reactivex.functions.Function<EScooterFenceInfoResponse, List<SpockFenceInfo>> {
        companion object {
            init { mt.protect.Installer.installClass(EScooterFenceMapper::class.java, -2147483641) }
        }

        external override fun apply(it: EScooterFenceInfoResponse): List<SpockFenceInfo>

        external fun a(it: EScooterFenceInfoResponse): List<SpockFenceInfo>

        /**
         * Comparator bound to one EScooterFenceMapper instance and generic over T, matching the
         * Spock comparator's shape.
         */
        class EScooterFenceComparator<T>(private val mapper: EScooterFenceMapper) : Comparator<T> {
            companion object {
                init { mt.protect.Installer.installClass(EScooterFenceComparator::class.java, 1) }
            }

            external override fun compare(left: T, right: T): Int
        }
    }

    /**
     * Stateless converter from BikeNotFoundResponse to BikeNotFound.
     */
    private object BikeNotFoundMapper : io.reactivex.functions.Function<BikeNotFoundResponse, BikeNotFound> {
        init { mt.protect.Installer.installClass(BikeNotFoundMapper::class.java, 1073741831) }
        external override fun apply(raw: BikeNotFoundResponse): BikeNotFound

        external fun a(raw: BikeNotFoundResponse): BikeNotFound
    }

    /**
     * Stateless converter from the Mpls wrapper to List<MplInfo>, the same list type
     * NearbyInfoCombiner takes as its first input.
     */
    private object MplMapper : io.reactivex.functions.Function<Mpls, List<MplInfo>> {
        init { mt.protect.Installer.installClass(MplMapper::class.java, -1073741817) }
        external override fun apply(raw: Mpls): List<MplInfo>

        external fun a(raw: Mpls): List<MplInfo>
    }

    /**
     * The cityPriceOff flag is fixed per instance, so true and false need separate mapper
     * instances; its output list type is the second input NearbyInfoCombiner takes.
     */
    private class RedPacketAreaMapper(private val cityPriceOff: Boolean) : io.reactivex.functions.Function<RedPacketAreas, List<RedPacketAreaInfo>> {
        companion object {
            init { mt.protect.Installer.installClass(RedPacketAreaMapper::class.java, 8) }
        }

        external override fun apply(raw: RedPacketAreas): List<RedPacketAreaInfo>

        external fun a(raw: RedPacketAreas): List<RedPacketAreaInfo>
    }

    external fun a(location: com.zallerex.infrastructure.location.Location): io.reactivex.Single<BikeParkingResultInfo>

    external fun a(params: String): com.zallerex.rxjava.RxCall<EScooterFenceInfoResponse>

    external fun a(location: com.zallerex.infrastructure.location.Location, params: String, fenceType: Int): io.reactivex.Single<List<SpockFenceInfo>>

    // the e-bike unlock-confirm screen fetches a fence layer with no fence type through this name
    external fun spockFence(location: com.zallerex.infrastructure.location.Location, params: String): io.reactivex.Single<List<SpockFenceInfo>>

    external fun a(location: com.zallerex.infrastructure.location.Location, params: String, radiusMeters: Double, source: Int): io.reactivex.Single<List<SpockFenceInfo>>

    // the e-scooter parking controller's timed refresh fetches fences in a radius through this name
    external fun eScooterGeoFence(location: com.zallerex.infrastructure.location.Location, params: String, radiusMeters: Double): io.reactivex.Single<List<SpockFenceInfo>>

    external fun b(params: String): com.zallerex.rxjava.RxCall<SpockFenceInfoResponse>

    external fun a(): com.zallerex.rxjava.RxCall<BikeParkingResponse>

    external fun a(location: com.zallerex.infrastructure.location.Location, bikeNo: String): io.reactivex.Single<BikeNotFound>

    external fun a(location: com.zallerex.infrastructure.location.Location, bikeNo: String, ignoreDialogShown: Boolean): io.reactivex.Single<BikeStoppingFenceControl>

    external fun a(location: com.zallerex.infrastructure.location.Location, ignoreDialogShown: Boolean): io.reactivex.Single<List<RedPacketAreaInfo>>

    external fun b(location: com.zallerex.infrastructure.location.Location): io.reactivex.Single<ParkingPlace>
}
