/*
 * Models the nearby-location response that carries map vehicles (bike) and pile points (mpl) plus
 * the search settings returned with them. Every constructor parameter has a default, so an
 * instance can be built with only the fields at hand. The two nested classes describe list items,
 * and toJson turns the whole object back into a JSON string through Moshi. NearbyInfo extends
 * ResponseBase, and redPacketAward is the only mutable property, so it can be attached after
 * construction.
 */
package com.zallerex.app.api.response

import com.zallerex.app.api.base.ResponseBase
import com.squareup.moshi.Json
import com.squareup.moshi.Moshi

/**
 * 根据定位获取的周边车辆以及车桩
 */
data class NearbyInfo(
    /**
     * 地图上车辆
     */
    @Json(name = "bike")
    val bike: List<Bike> = emptyList(),
    /**
     * 地图上车桩
     */
    @Json(name = "mpl")
    val mpl: List<Mpl> = emptyList(),
    /**
     * 附近车辆类型
     */
    @Json(name = "biketype")
    val biketype: Int = 0,
    /**
     * 附近查询半径
     */
    @Json(name = "radius")
    val radius: Int = 0,
    /**
     * 是否自动放缩地图
     */
    @Json(name = "autoZoom")
    val autoZoom: Boolean = false,
    /**
     * 是否有红包
     */
    @Json(name = "hasRedPacket")
    val hasRedPacket: Int = 0,

    var redPacketAward: RedPacketAward? = null
) : ResponseBase() {

    fun toJson(): String {
        return Moshi.Builder().build().adapter(NearbyInfo::class.java).toJson(this)
    }

    /**
     * One pile point on the map. Position is kept as Double distX/distY, while distance and
     * bikeIds arrive as strings. The boundary field is typed Any, so its JSON shape is not fixed.
     */
    data class Mpl(
        @Json(name = "distId")
        val distId: String = "",
        @Json(name = "distX")
        val distX: Double = 0.0,
        @Json(name = "distY")
        val distY: Double = 0.0,
        @Json(name = "distNum")
        val distNum: Int = 0,
        @Json(name = "distance")
        val distance: String = "",
        @Json(name = "bikeIds")
        val bikeIds: String = "",
        @Json(name = "biketype")
        val biketype: Int = 0,
        @Json(name = "type")
        val type: Int = 0,
        @Json(name = "boundary")
        val boundary: Any = Any(),
        @Json(name = "bannerDesc")
        val bannerDesc: String = "",
        @Json(name = "bannerTitle")
        val bannerTitle: String = "",
        @Json(name = "clickUrl")
        val clickUrl: String = "",
        @Json(name = "icon")
        val icon: String = "",
        @Json(name = "mplType")
        val mplType: Int = 0,
        @Json(name = "radius")
        val radius: Int = 0,
        @Json(name = "mplIcon")
        val mplIcon: String = "",
        @Json(name = "geoHash")
        val geoHash: String = "",
        @Json(name = "geoFenceJson")
        val geoFenceJson: String = "",
        @Json(name = "poiGroupId")
        val poiGroupId: Int = 0,
        @Json(name = "poiGroupName")
        val poiGroupName: String = "",
        @Json(name = "poiName")
        val poiName: String = "",
        @Json(name = "prizeId")
        val prizeId: Int = 0,
        @Json(name = "prizeType")
        val prizeType: Int = 0
    )

    /**
     * Repeats Mpl's first eight fields and adds operateType, but shares no type with Mpl, so
     * common handling must cover each class separately.
     */
    data class Bike(
        @Json(name = "distId")
        val distId: String = "",
        @Json(name = "distX")
        val distX: Double = 0.0,
        @Json(name = "distY")
        val distY: Double = 0.0,
        @Json(name = "distNum")
        val distNum: Int = 0,
        @Json(name = "distance")
        val distance: String = "",
        @Json(name = "bikeIds")
        val bikeIds: String = "",
        @Json(name = "biketype")
        val biketype: Int = 0,
        @Json(name = "type")
        val type: Int = 0,
        @Json(name = "operateType")
        val operateType: Int = 0
    )
}
