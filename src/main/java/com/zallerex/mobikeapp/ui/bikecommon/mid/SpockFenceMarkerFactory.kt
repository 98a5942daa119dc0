/*
 * Builds map markers for fence items, choosing an outline overlay, an icon and an optional label
 * from the item's business-layer code. Codes come in pairs that are handled alike: "19"/"60",
 * "18"/"61" and "17"/"62". Unknown codes get no outline, a transparent icon and the base label.
 * The NearbyMarkerBuilder base calls getTitleConfig, getExtraLayer and createIcon with an item and
 * its selected state; each override casts the item to SpockFenceInfo, so any other item type
 * throws ClassCastException. Size, inset, scale and offset are fixed at construction from the
 * screen density.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import android.graphics.Color
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getAppResources
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.OperationType
import com.zallerex.mobikeapp.data.SpockFenceInfo
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder
import com.zallerex.modeladx.data.Placement
import zallerex.android.common.services.ServiceLocator

class SpockFenceMarkerFactory(imageProvider: PicassoProvider) : NearbyMarkerBuilder<NearbyItem>(imageProvider) {
    /**
     * At density 3.0, 56dp gives 168.5, which truncates to 168 pixels.
     */
    private val iconWidth = (getDensity() * 56.0f + 0.5f).toInt()
    private val iconHeight = (getDensity() * 56.0f + 0.5f).toInt()
    /**
     * The inset is 28dp, half of the 56dp width.
     */
    private val iconInset = (getDensity() * 28.0f + 0.5f).toInt()
    private val scale = 1.3f
    private val offsetY = (getDensity() * 8.0f + 0.5f).toInt()

    override fun getTitleConfig(item: NearbyItem, selected: Boolean): NearbyMarkerBuilder.TitleConfig? {
        val data = item as SpockFenceInfo
        return buildFenceLabel(data, selected)
    }

    override fun getExtraLayer(item: NearbyItem, selected: Boolean): RouteOverlay? {
        val data = item as SpockFenceInfo
        return buildFenceShape(data, selected)
    }

    override fun createIcon(item: NearbyItem, selected: Boolean): BitmapRequestData {
        val data = item as SpockFenceInfo
        return buildFenceIcon(data, selected)
    }

    override fun getItemWidth(): Int {
        return iconWidth
    }

    override fun getItemHeight(): Int {
        return iconHeight
    }

    override fun getInset(): Int {
        return iconInset
    }

    override fun getScale(): Float {
        return scale
    }

    /**
     * Returned negated: at density 2.0, 8dp gives 16 pixels, so this returns -16.
     */
    override fun getMarkerOffset(): Int {
        return -offsetY
    }

    /**
     * Each known layer outlines the item's geoJson, with a thinner stroke when the map settings
     * ask for one. Any other layer code returns null, so no shape is drawn.
     */
    fun buildFenceShape(data: SpockFenceInfo, selected: Boolean): RouteOverlay? {
        val strokeColor: Int
        val fillColor: Int
        val strokeWidth: Int
        when (data.businessLayer) {
            "19", "60" -> {
                // Blue outline with a fill colour of 0, which is fully transparent, so the area is
                // not filled. At density 2.0 the thin width is 3 pixels (3.5 truncated) and the
                // normal width is 6.
                val geoJson = data.geoJson
                strokeColor = Color.parseColor("#006EFF")
                if (ServiceLocator.Registry.get().mapSettings().useThinStroke()) {
                    val f = 1.5f
                    strokeWidth = (getDensity() * f + 0.5f).toInt()
                } else {
                    strokeWidth = (getDensity() * 3.0f + 0.5f).toInt()
                }
                return RouteOverlay(data, geoJson, strokeColor, strokeWidth, 0)
            }
            "18", "61" -> {
                // The outline is the same in both states. Only the fill alpha changes: 0x33 when
                // selected and 0x19 otherwise, so a selected fence looks more strongly tinted.
                if (selected) {
                    val geoJson = data.geoJson
                    strokeColor = Color.parseColor("#32B5AB")
                    if (ServiceLocator.Registry.get().mapSettings().useThinStroke()) {
                        strokeWidth = (getDensity() * 1.0f + 0.5f).toInt()
                    } else {
                        strokeWidth = (getDensity() * 2.0f + 0.5f).toInt()
                    }
                    fillColor = Color.parseColor("#3332B5AB")
                    return RouteOverlay(data, geoJson, strokeColor, strokeWidth, fillColor)
                }
                val geoJson = data.geoJson
                strokeColor = Color.parseColor("#32B5AB")
                if (ServiceLocator.Registry.get().mapSettings().useThinStroke()) {
                    val f = 1.0f
                    strokeWidth = (getDensity() * f + 0.5f).toInt()
                } else {
                    strokeWidth = (getDensity() * 2.0f + 0.5f).toInt()
                }
                return RouteOverlay(data, geoJson, strokeColor, strokeWidth, Color.parseColor("#1932B5AB"))
            }
            "17", "62" -> {
                val geoJson = data.geoJson
                // Grey outline with a fixed translucent fill; selection has no effect on this
                // layer's shape.
                strokeColor = Color.parseColor("#BDBEC0")
                if (ServiceLocator.Registry.get().mapSettings().useThinStroke()) {
                    strokeWidth = (getDensity() * 1.0f + 0.5f).toInt()
                } else {
                    strokeWidth = (getDensity() * 2.0f + 0.5f).toInt()
                }
                fillColor = Color.parseColor("#1e191d21")
                return RouteOverlay(data, geoJson, strokeColor, strokeWidth, fillColor)
            }
            else -> {
                return null
            }
        }
    }

    /**
     * For "18"/"61", icons come from the BikeParking placement. Discount bikes match on their own
     * operateType and keep the same fallback drawable in both states. All other bikes use the
     * EBIKE_SIMPLE_BIKE entry, and their fallback drawable changes with selection. "17"/"62" use
     * the fence drawable with an empty url, and every other code gets the transparent drawable.
     */
    fun buildFenceIcon(data: SpockFenceInfo, selected: Boolean): BitmapRequestData {
        return when (data.businessLayer) {
            "18", "61" -> if (data.operateType == OperationType.EBIKE_DISCOUNT_BIKE.value) {
                val resourceInfo = zallerexApp.configPool.resourceMap.get(Placement.BikeParking.code)
                val firstOrNull = resourceInfo?.infos?.firstOrNull {
                    it.parkingType == data.operateType
                }
                createTitleIcon(if (selected) {
                    firstOrNull?.clickParkIcon
                } else {
                    firstOrNull?.parkIcon
                }, R.drawable.ebike_discount_parking_normal)
            } else {
                val resourceInfo = zallerexApp.configPool.resourceMap.get(Placement.BikeParking.code)
                val firstOrNull = resourceInfo?.infos?.firstOrNull {
                    it.parkingType == OperationType.EBIKE_SIMPLE_BIKE.value
                }
                createTitleIcon(if (selected) {
                    firstOrNull?.clickParkIcon
                } else {
                    firstOrNull?.parkIcon
                }, if (selected) R.drawable.ebike_parking_pressed else R.drawable.ebike_parking_normal)
            }
            "17", "62" -> createTitleIcon("", R.drawable.fence_marker)
            else -> createTitleIcon("", R.drawable.transparent)
        }
    }

    /**
     * Only "17"/"62" get their own label, the forbid-parking text from app resources. Every other
     * code uses the base builder's label by calling super, so this does not call itself again.
     */
    fun buildFenceLabel(data: SpockFenceInfo, selected: Boolean): NearbyMarkerBuilder.TitleConfig? {
        return when (data.businessLayer) {
            "17", "62" -> {
                val zallerex_ebike_into_forbid_parking = R.string.zallerex_ebike_into_forbid_parking
                NearbyMarkerBuilder.TitleConfig(getAppResources().getString(zallerex_ebike_into_forbid_parking)!!)
            }
            else -> super.getTitleConfig(data, selected)
        }
    }
}
