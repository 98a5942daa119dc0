/*
 * Describes one marker area on the map: its centre, radius, fence points, marker look and pop-up
 * content. It maps this area to and from JSON with Jackson's streaming API. parse fills local
 * defaults key by key and builds the instance once the object closes, and serializeFields writes
 * back the same seventeen keys. The class also gives its centre to NearbyItem as a Location, which
 * is built once at construction from the private latitude and longitude.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MplInfo(
    val id: String,//区域id
    val type: Int,
    private val latitude: Double,
    private val longitude: Double,
    val radius: Int,//圆的半径
    val geoJson: List<Location>,//gps坐标点数组
    val icon: String?,//marker的小图标url
    val count: Int,//marker的小红点上的数字
    val prizeType: Int,//marker的特效
    val bannerDescription: String,  //弹层内容描述
    val bannerActionTitle: String,  //弹层按钮文字
    val bannerAction: String?,  //弹层按钮跳转链接
    val bannerIcon: String?,    //弹层图标
    val h5Title: String?,   //查看详情按钮文字
    val poiGroupId: Int,   //电子围栏id
    val poiName: String,    //景点名字
    val poiGroupName: String    //景区name
) : NearbyItem, Serializable {

    /**
     * Returns the value stored at construction, so later changes to the provider's coordinate type
     * do not affect an existing instance.
     */
    override fun getLocation(): Location = nearbyLocation
    /**
     * The coordinate type is read from the current location provider each time an instance is
     * created, including the shared empty instance when the companion initialises. This property
     * is declared outside the constructor, so data-class equals, hashCode and copy work only from
     * the constructor values.
     */
    private val nearbyLocation = Location(latitude, longitude, LocationServices.locationProvider.coordinateType)

    companion object : f<MplInfo>() {
        // Has zero coordinates, empty strings and null optional texts; parse returns this same
        // object for input that is not an object.
        @JvmField val empty = MplInfo("", 0, 0.0, 0.0, 0, emptyList(), null, 0, 0, "", "", null, null, null, 0, "", "")
        override fun getEmpty(): MplInfo = empty
        override fun parse(jp: JsonParser): MplInfo {
            // A null, scalar or array value gives the empty instance, and skipChildren first steps
            // past an array so the caller continues after it.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            // Keys missing from the input leave these defaults, which are the same values the
            // empty instance holds.
            var id = ""
            var type: Int = 0
            var latitude: Double = 0.0
            var longitude: Double = 0.0
            var radius: Int = 0
            var geoJson: List<Location> = listOf()
            var icon: String? = null
            var count: Int = 0
            var prizeType: Int = 0
            var bannerDescription = ""  //弹层内容描述
            var bannerActionTitle = ""  //弹层按钮文字
            var bannerAction: String? = null  //弹层按钮跳转链接
            var bannerIcon: String? = null  //弹层图标
            var h5Title: String? = null   //查看详情按钮文字
            var poiGroupId = 0  //电子围栏ID
            var poiName = ""
            var poiGroupName = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Keys differ from property names. "distY" is latitude and "distX" is longitude,
                // so {"distY":31.2,"distX":121.4} gives latitude 31.2 and longitude 121.4.
                // "mplIcon" fills icon, "icon" fills bannerIcon, and "bannerTitle" fills
                // bannerActionTitle. Jackson's numeric reads give 0 when a value cannot be
                // converted, and getValueAsString("") gives the empty string for null or nested
                // values.
                when (fieldName) {
                    "distId" -> id = jp.getValueAsString("")
                    "mpltype" -> type = jp.valueAsInt
                    "distY" -> latitude = jp.valueAsDouble
                    "distX" -> longitude = jp.valueAsDouble
                    "radius" -> radius = jp.valueAsInt
                    "geoFenceJson" -> geoJson = fencePolygon.parse(jp)
                    "mplIcon" -> icon = nullOrNonEmptyString.parse(jp)
                    "distNum" -> count = jp.valueAsInt
                    "prizeType" -> prizeType = jp.valueAsInt
                    "bannerDesc" -> bannerDescription = jp.getValueAsString("")
                    "bannerTitle" -> bannerActionTitle = jp.getValueAsString("")
                    "clickUrl" -> bannerAction = nullOrNonEmptyString.parse(jp)
                    "icon" -> bannerIcon = nullOrNonEmptyString.parse(jp)
                    "h5Title" -> h5Title = nullOrNonEmptyString.parse(jp)
                    "poiGroupId" -> poiGroupId = jp.valueAsInt
                    "poiGroupName" -> poiGroupName = jp.getValueAsString("")
                    "poiName" -> poiName = jp.getValueAsString("")
                    else -> e.a(fieldName, MplInfo)
                }
                // After a nested value such as geoFenceJson has been read, the parser is on its
                // closing token and this does nothing; an object or array that a branch left
                // unread is skipped here.
                jp.skipChildren()
            }
            // Arguments follow the constructor order, whatever order the keys had in the input.
            return MplInfo(id, type, latitude, longitude, radius, geoJson, icon, count, prizeType,
                    bannerDescription, bannerActionTitle, bannerAction, bannerIcon, h5Title,
                    poiGroupId, poiName, poiGroupName)
        }

        override fun serializeFields(t: MplInfo, jg: JsonGenerator) {
            jg.writeStringField("distId", t.id)
            jg.writeNumberField("mpltype", t.type)
            // Latitude goes under "distY" and longitude under "distX", matching the keys parse
            // reads them from.
            jg.writeNumberField("distY", t.latitude)
            jg.writeNumberField("distX", t.longitude)
            jg.writeNumberField("radius", t.radius)

            jg.writeFieldName("geoFenceJson")
            fencePolygon.serialize(t.geoJson, jg, true)

            jg.writeFieldName("mplIcon")
            nullOrNonEmptyString.serialize(t.icon, jg, true)

            jg.writeNumberField("distNum", t.count)

            jg.writeNumberField("prizeType", t.prizeType)

            // Texts that are never null are written directly as string fields, while the nullable
            // ones go through nullOrNonEmptyString, as they do in parse.
            jg.writeStringField("bannerDesc", t.bannerDescription)
            jg.writeStringField("bannerTitle", t.bannerActionTitle)
            jg.writeFieldName("clickUrl")
            nullOrNonEmptyString.serialize(t.bannerAction, jg, true)
            jg.writeFieldName("icon")
            nullOrNonEmptyString.serialize(t.bannerIcon, jg, true)
            jg.writeFieldName("h5Title")
            nullOrNonEmptyString.serialize(t.h5Title, jg, true)

            jg.writeNumberField("poiGroupId", t.poiGroupId)
            jg.writeStringField("poiName", t.poiName)
            jg.writeStringField("poiGroupName", t.poiGroupName)

        }


    }

}
