/*
 * Carries only an id that Gson maps from distId, and always reports the fixed point (0, 0) in
 * GCJ02 rather than a real position.
 */
package com.zallerex.mobikeapp.data

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.zallerex.infrastructure.location.CoordinateType
import com.zallerex.infrastructure.location.Location
import java.io.Serializable

@Keep
data class LocationBubble(
    @SerializedName("distId")
    val id: String? = ""
) : NearbyItem, Serializable {
    override fun getLocation(): Location =
         Location(0.0, 0.0, CoordinateType.GCJ02)
}
