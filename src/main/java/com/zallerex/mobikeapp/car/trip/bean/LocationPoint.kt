/*
 * Holds one map location (coordinates, city code, short and full address, bearing) that can be
 * passed between Android components as a Parcelable. writeToParcel and the Parcel constructor must
 * keep the same field order: two doubles, three strings, one float. citycode and bearing are var
 * yet sit in the primary constructor, so changing them changes equals and hashCode.
 */
package com.zallerex.mobikeapp.car.trip.bean

import android.os.Parcel
import android.os.Parcelable
import com.baidu.middleware.map.LatLng

data class LocationPoint(
        val latitude: Double = 0.0,
        val longitude: Double = 0.0,
        var citycode: String = "", // mutable citycode
        val address: String = "",
        val fullAddress: String? = null,
        var bearing: Float = 0f
) : Parcelable {
    /**
     * Fills the four basic fields and leaves fullAddress null and bearing zero.
     */
    constructor(latitude: Double, longitude: Double, citycode: String, address: String) : this(
            latitude,
            longitude,
            citycode,
            address, null, 0f)

    /**
     * The reads follow the write order in writeToParcel, and a null citycode or address in the
     * parcel throws here.
     */
    constructor(source: Parcel) : this(
            source.readDouble(),
            source.readDouble(),
            source.readString()!!,
            source.readString()!!,
            source.readString(),
            source.readFloat()
    )

    fun setCityCode(citycode: String) {
        this.citycode = citycode
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeDouble(latitude)
        writeDouble(longitude)
        writeString(citycode)
        writeString(address)
        writeString(fullAddress)
        writeFloat(bearing)
    }

    override fun toString(): String {
        return "[LocationPoint $latitude $longitude $citycode $address $fullAddress $bearing]"
    }

    fun toLatLng(): LatLng {
        return LatLng(latitude, longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocationPoint> = object : Parcelable.Creator<LocationPoint> {
            override fun createFromParcel(source: Parcel): LocationPoint = LocationPoint(source)
            override fun newArray(size: Int): Array<LocationPoint?> = arrayOfNulls(size)
        }
    }
}
