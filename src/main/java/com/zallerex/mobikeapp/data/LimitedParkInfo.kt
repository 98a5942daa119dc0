package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.IOException
import java.io.Serializable

/**
 * Longitude comes before latitude here, but Location below takes latitude first, so swapping these
 * parameters flips the coordinates. On the wire, distX is longitude and distY is latitude.
 */
data class LimitedParkInfo(
    @JvmField val id: String,
    private val longitude: Double,
    private val latitude: Double,
    @JvmField val type: Int,
    @JvmField val radius: Int,
    @JvmField val iconURL: String?,
    @JvmField val geoFencing: List<Location>,
    @JvmField val count: Int,
    @JvmField val distance: String,
    @JvmField val bikeIds: String,
    @JvmField val bikeType: Int,
    @JvmField val boundary: String,
    @JvmField val bannerDescription: String,
    @JvmField val bannerActionTitle: String,
    @JvmField val bannerAction: String?,
    @JvmField val bannerIcon: String?,
    @JvmField val mpltype: Int,
    @JvmField val geoHash: String,
    @JvmField val poiGroupId: Int,
    @JvmField val poiName: String,
    @JvmField val poiGroupName: String,
    @JvmField val prizeId: Int,
    @JvmField val prizeType: Int
) : NearbyItem, Serializable {
    /**
     * Built once at construction with the coordinate type in effect at that moment. A later change
     * to that setting does not update existing instances.
     */
    override val location = Location(latitude, longitude, LocationServices.getInstance().coordinateType)

    companion object : f<LimitedParkInfo>() {
        // Shared instance returned for non-object input. Strings are empty, nullable fields are
        // null and numbers are zero.
        private val empty = LimitedParkInfo("", 0.0, 0.0, 0, 0, null, emptyList(), 0, "", "", 0, "", "", "", null, null, 0, "", 0, "", "", 0, 0)

        override fun getEmpty(): LimitedParkInfo {
            return empty
        }

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): LimitedParkInfo {
            // Input that is not an object gives the shared empty instance instead of throwing.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j(); return getEmpty()
            }
            // These defaults match the empty instance, so any key missing from the JSON keeps its
            // empty value, and a duplicate key keeps the last value read.
            var id: String = ""
            var longitude: Double = 0.0
            var latitude: Double = 0.0
            var type: Int = 0
            var radius: Int = 0
            var iconURL: String? = null
            var geoFencing: List<Location> = emptyList()
            var count: Int = 0
            var distance: String = ""
            var bikeIds: String = ""
            var bikeType: Int = 0
            var boundary: String = ""
            var bannerDescription: String = ""
            var bannerActionTitle: String = ""
            var bannerAction: String? = null
            var bannerIcon: String? = null
            var mpltype: Int = 0
            var geoHash: String = ""
            var poiGroupId: Int = 0
            var poiName: String = ""
            var poiGroupName: String = ""
            var prizeId: Int = 0
            var prizeType: Int = 0

            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                // move from the field name to its value
                jp.f()
                // Unknown keys go to the fallback branch instead of failing the parse. mplIcon,
                // clickUrl and icon go through getNullOrNonEmptyString, the only fields allowed to
                // end up null.
                when (fieldName) {
                    "distId" -> id = jp.getValueAsString("")
                    "distX" -> longitude = jp.M()
                    "distY" -> latitude = jp.M()
                    "type" -> type = jp.K()
                    "radius" -> radius = jp.K()
                    "mplIcon" -> iconURL = getNullOrNonEmptyString().parse(jp)
                    "geoFenceJson" -> geoFencing = getFencePolygon().parse(jp)
                    "distNum" -> count = jp.K()
                    "distance" -> distance = jp.getValueAsString("")
                    "bikeIds" -> bikeIds = jp.getValueAsString("")
                    "bikeType" -> bikeType = jp.K()
                    "boundary" -> boundary = jp.getValueAsString("")
                    "bannerDesc" -> bannerDescription = jp.getValueAsString("")
                    "bannerTitle" -> bannerActionTitle = jp.getValueAsString("")
                    "clickUrl" -> bannerAction = getNullOrNonEmptyString().parse(jp)
                    "icon" -> bannerIcon = getNullOrNonEmptyString().parse(jp)
                    "mpltype" -> mpltype = jp.K()
                    "geoHash" -> geoHash = jp.getValueAsString("")
                    "poiGroupId" -> poiGroupId = jp.K()
                    "poiName" -> poiName = jp.getValueAsString("")
                    "poiGroupName" -> poiGroupName = jp.getValueAsString("")
                    "prizeId" -> prizeId = jp.K()
                    "prizeType" -> prizeType = jp.K()
                    else -> e.a(fieldName, Companion)
                }
                jp.j()
            }
            // Argument order must follow the constructor, with longitude before latitude.
            return LimitedParkInfo(id, longitude, latitude, type, radius, iconURL, geoFencing, count, distance, bikeIds, bikeType, boundary, bannerDescription, bannerActionTitle, bannerAction, bannerIcon, mpltype, geoHash, poiGroupId, poiName, poiGroupName, prizeId, prizeType)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: LimitedParkInfo, jg: JsonGenerator) {
            // Keys must mirror those read in parse, so that a serialized instance parses back to
            // an equal value.
            jg.a("distId", t.id)
            jg.a("distX", t.longitude)
            jg.a("distY", t.latitude)
            jg.a("type", t.type)
            jg.a("radius", t.radius)
            // For nullable fields the key is written first and the value writing is delegated.
            jg.a("mplIcon"); getNullOrNonEmptyString().serialize(t.iconURL, jg, true)
            jg.a("geoFenceJson"); getFencePolygon().serialize(t.geoFencing, jg, true)
            jg.a("distNum", t.count)
            jg.a("distance", t.distance)
            jg.a("bikeIds", t.bikeIds)
            jg.a("bikeType", t.bikeType)
            jg.a("boundary", t.boundary)
            jg.a("bannerDesc", t.bannerDescription)
            jg.a("bannerTitle", t.bannerActionTitle)
            jg.a("clickUrl"); getNullOrNonEmptyString().serialize(t.bannerAction, jg, true)
            jg.a("icon"); getNullOrNonEmptyString().serialize(t.bannerIcon, jg, true)
            jg.a("mpltype", t.mpltype)
            jg.a("geoHash", t.geoHash)
            jg.a("poiGroupId", t.poiGroupId)
            jg.a("poiName", t.poiName)
            jg.a("poiGroupName", t.poiGroupName)
            jg.a("prizeId", t.prizeId)
            jg.a("prizeType", t.prizeType)
        }
    }
}
