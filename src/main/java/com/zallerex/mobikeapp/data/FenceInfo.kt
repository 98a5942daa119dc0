/*
 * Holds one fence area as a nearby map item and converts it to and from JSON through its
 * companion. The companion's parse reads an object's fields into local defaults and builds the
 * item once at the end. serializeFields writes the same fields back in a fixed order, with
 * fencePolygon handling the polygon both ways. The item's map position is derived lazily from
 * centerPoint.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class FenceInfo(
    @JvmField val adCode: String, //行政区编码
    @JvmField val businessLayer: String, //商圈名称
    @JvmField val centerPoint: String, //中心点坐标，用,分隔
    @JvmField val cityCode: String, //城市编码
    @JvmField val geoJson: List<Location>, //geoJson对象
    @JvmField val id: Int, //围栏id
    @JvmField val name: String, //区域名称
    @JvmField val limitType: Int, //限制类型
    @JvmField val hideIcon: Boolean //是否屏蔽限制图标
) : NearbyItem, Serializable {
    // Reads and writes FenceInfo as a JSON object; unknown fields go to the library's handler
    companion object : f<FenceInfo>() {
        override fun getEmpty() = empty
        /**
         * Shared fallback instance returned for input that is not a JSON object, with id 0, empty
         * strings and no polygon points.
         */
        @JvmField val empty: FenceInfo = FenceInfo("", "", "", "", emptyList(), 0, "", 0, false)

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): FenceInfo {
            // A JSON null, scalar or array yields empty; for an array, skipChildren consumes it
            // whole so the parser ends just after it.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Fields absent from the object keep these defaults, and a repeated key overwrites the
            // earlier value.
            var geoJson: List<Location> = emptyList()
            var adCode = ""
            var businessLayer = ""
            var centerPoint = ""
            var cityCode = ""
            var name = ""
            var id = 0
            var limitType = 0
            var hideIcon = false
            // Each pass moves onto a field name, then on to its value, before dispatching by that
            // name.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // valueAsInt and valueAsBoolean fall back to 0 and false when a value can't be
                // converted, and getValueAsString("") gives an empty string for a JSON null.
                when (fieldName) {
                    "hideIcon" -> hideIcon = jp.valueAsBoolean
                    "adCode" -> adCode = jp.getValueAsString("")
                    "cityCode" -> cityCode = jp.getValueAsString("")
                    "geoJson" -> geoJson = fencePolygon.parse(jp)
                    "id" -> id = jp.valueAsInt
                    "name" -> name = jp.getValueAsString("")
                    "businessLayer" -> businessLayer = jp.getValueAsString("")
                    "centerPoint" -> centerPoint = jp.getValueAsString("")
                    "limitType" -> limitType = jp.valueAsInt
                    else -> e.a.a(fieldName, FenceInfo)
                }
                // Does nothing after a scalar; if a value is still sitting at its start token,
                // this skips the whole nested object or array so the next pass lands on a field
                // name.
                jp.skipChildren()
            }
            return FenceInfo(adCode, businessLayer, centerPoint, cityCode, geoJson, id, name, limitType, hideIcon)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: FenceInfo, jg: JsonGenerator) {
            // Only the field entries are written here; nothing in this method opens or closes the
            // enclosing object.
            jg.writeStringField("adCode", t.adCode)
            jg.writeStringField("businessLayer", t.businessLayer)
            jg.writeStringField("centerPoint", t.centerPoint)
            jg.writeStringField("cityCode", t.cityCode)
            jg.writeFieldName("geoJson")
            fencePolygon.serialize(t.geoJson, jg, true)
            jg.writeNumberField("id", t.id)
            jg.writeStringField("name", t.name)
            jg.writeNumberField("limitType", t.limitType)
            jg.writeBooleanField("hideIcon", t.hideIcon)
        }
    }

    /**
     * Lazy: centerPoint is "longitude,latitude", so index 1 is passed first. A missing or
     * unreadable part falls back to 0.0.
     */
    override fun getLocation(): Location = nearbyLocation
    /**
     * Computed on first access and then kept, so a later change in the provider's coordinate type
     * is not reflected. For centerPoint "116.40, 39.90" the result is Location(39.90, 116.40,
     * type).
     */
    private val nearbyLocation: Location by lazy {
        Location(
            centerPoint.split(",").getOrNull(1)?.trim()?.toDoubleOrNull() ?: 0.0,
            centerPoint.split(",").getOrNull(0)?.trim()?.toDoubleOrNull() ?: 0.0,
            LocationServices.locationProvider.coordinateType
        )
    }
}
