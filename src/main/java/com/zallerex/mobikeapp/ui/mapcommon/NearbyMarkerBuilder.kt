/*
 * Turns nearby items into map marker data and overlay lists. Subclasses supply item size, inset,
 * scale and icon, and they may also supply a title, an extra transformation, a radius circle and
 * extra route or polyline overlays. buildMarker and createMarkerItems both build a transformation
 * chain of size, then custom, then title, and both compute a vertical anchor from the content and
 * title heights. buildMarker returns the bitmap data alone. createMarkerItems wraps that data in a
 * TitledMarkerOverlay and appends whatever optional overlays are present.
 */
package com.zallerex.mobikeapp.ui.mapcommon

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.glide.SizeTransform
import com.zallerex.infrastructure.map.mid.MarkerBitmapData
import com.zallerex.infrastructure.map.mid.MapOverlay2
import com.zallerex.infrastructure.map.mid.PointOverlay
import com.zallerex.infrastructure.map.mid.PolylineOverlay
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.infrastructure.map.mid.TitledMarkerOverlay
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.OperationConfig
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.squareup.picasso.BitmapTransformation

abstract class NearbyMarkerBuilder<T : NearbyItem>(
    private val imageProvider: PicassoProvider
) : SplashConfigProvider {

    companion object {
        /**
         * Read by createTitleIcon; when false, icons built there carry no title even if one is
         * given.
         */
        var isTitleEnabled: Boolean = true
            private set
    }

    /**
     * A config whose title is null produces no title transformation in the builders.
     */
    data class TitleConfig(
        val title: String? = null,
        val titleIconRes: Int? = null,
        val titleBgRes: Int = R.drawable.home_marker_title_bg,
        val titleBgLayout: Int = R.layout.home_marker_titled
    )

    /**
     * Falls back to a null title when titles are disabled or none is given, keeping the same icon
     * resource.
     */
    protected fun createTitleIcon(title: String?, iconRes: Int): BitmapRequestData {
        return if (isTitleEnabled && title != null) {
            BitmapRequestData(title, iconRes)
        } else {
            BitmapRequestData(null, iconRes)
        }
    }

    open fun getMarkerOffset(): Int = 0
    /**
     * One density-scaled pixel, rounded; it is used as the stroke width of the circle from
     * createMapItem.
     */
    open fun getPadding(): Int = (getDensity() * 1 + 0.5f).toInt()

    abstract fun getInset(): Int
    abstract fun getScale(): Float
    abstract fun getItemWidth(): Int
    abstract fun getItemHeight(): Int
    abstract fun createIcon(data: T, selected: Boolean): BitmapRequestData
    open fun getTransformation(data: T, selected: Boolean): BitmapTransformation? = null
    open fun getTitleConfig(data: T, selected: Boolean): TitleConfig? = null

    override fun currentConfig(): OperationConfig? = loadConfig()

    open fun getStrokeColor(selected: Boolean): Int = if (selected) 0xA63FC0FF.toInt() else 0x333FC0FF
    open fun getFillColor(selected: Boolean): Int = if (selected) 0x663FC0FF else 0x283FC0FF
    open fun getMarkerLevel(data: T, selected: Boolean): Int? = null
    open fun getExtraLayer(data: T, selected: Boolean): RouteOverlay? = null
    open fun getExtraItem(data: T, selected: Boolean): PolylineOverlay? = null
    /**
     * Instance-wide flag, separate from the selected parameter of the builders; it is consulted
     * only when choosing the size transform, and it starts true.
     */
    private var selected: Boolean = true
    open fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    open fun isSelected(): Boolean = selected

    /**
     * Derived from getItemHeight minus the inset, not from getItemWidth.
     */
    val contentWidth: Int
        get() = getItemHeight() - getInset()

    val scaledWidth: Int
        get() = (getScale() * getItemHeight()).toInt()

    /**
     * For example, scale 1.5 and item height 50 give 75, which is then added to
     * MarkerInfo.baseSize and the marker offset.
     */
    val markerWidth: Int
        get() = scaledWidth + MarkerInfo.baseSize + getMarkerOffset()

    val scaledContentWidth: Int
        get() = (getScale() * (getItemHeight() - getInset())).toInt()

    val markerHeight: Int
        get() = scaledContentWidth + MarkerInfo.baseSize + getMarkerOffset()

    /**
     * No circle is drawn when the subclass gives no level or a level of zero or less; otherwise
     * the level becomes the circle radius in pixels.
     */
    open fun createMapItem(data: T, selected: Boolean): PointOverlay? {
        val markerLevel = getMarkerLevel(data, selected) ?: return null
        if (markerLevel <= 0) {
            return null
        }
        return PointOverlay(
            data = data,
            location = data.location,
            radius = markerLevel,
            strokeColor = if (selected) 0xA63FC0FF.toInt() else 0x333FC0FF,
            strokeWidth = getPadding(),
            fillColor = if (selected) 0x663FC0FF else 0x283FC0FF)
    }

    /**
     * Default arguments are computed from the subclass hooks for the given data and selection;
     * callers can override any of them individually.
     */
    fun buildMarker(
        data: T,
        selected: Boolean = false,
        transformation: BitmapTransformation? = getTransformation(data, selected),
        cache: Boolean = true,
        animateShow: Boolean = false,
        titleConfig: TitleConfig? = getTitleConfig(data, selected),
        mapItem: PointOverlay? = createMapItem(data, selected),
        extraLayer: RouteOverlay? = getExtraLayer(data, selected)
    ): MarkerBitmapData {
        var bitmapRequest = createIcon(data, selected)
        // A selected call uses the scaled size. An unselected call uses the base size only while
        // isSelected() is true, and otherwise the icon is not resized at all.
        val sizeTransform =
                if (selected || isSelected()) {
                    if (selected) scaledTransform else baseTransform
                } else {
                    null
                }
        // A title overlay is made only when a config exists and its title is non-null; the marker
        // offset becomes its top margin.
        val titleTransformation = titleConfig?.takeIf { it.title != null }?.let {
            MarkerInfo(it.title, it.titleIconRes, it.titleBgRes, layoutRes = it.titleBgLayout).also {
                it.setTopMargin(getMarkerOffset())
            }
        }
        val transformations = ArrayList<BitmapTransformation>().also {
            if (sizeTransform != null) {
                it += sizeTransform
            }
            if (transformation != null) {
                it += transformation
            }
            if (titleTransformation != null) {
                it += titleTransformation
            }
        }
        // Passing cache false also makes the image request skip the memory cache, and the same
        // flag goes into MarkerBitmapData.
        bitmapRequest = bitmapRequest.copy(transformations = transformations).let {
            if (!cache) {
                it.copy(skipMemoryCache = true)
            } else {
                it
            }
        }
        // With a title, its height is baseSize plus offset. As an example, take item height 100,
        // inset 20 and a title height of 30, unselected: the anchor is (30+80)/(100+30), about
        // 0.846. With no title it is 80/100 = 0.8. Selected at scale 1.5 with no title, it is
        // 120/150, also 0.8.
        val title = if (titleTransformation == null) 0 else (MarkerInfo.baseSize + getMarkerOffset())
        // vertical anchor at the bottom of the icon content, below the title when there is one
        return MarkerBitmapData(bitmapRequest,
                                0.5f,
                                if (selected) {
                                    (1f * title + (getItemHeight() - getInset()) * getScale()) / (scaledTransform.height + title)
                                } else {
                                    (1f * title + (getItemHeight() - getInset()) * 1f) / (baseTransform.height + title)
                                },
                                cache,
                                animateShow)
    }

    /**
     * Uses the same bitmap and anchor logic as buildMarker. The list always starts with the marker
     * overlay, followed by extraLayer, mapItem and extraItem where present, so it holds at most
     * four entries, matching the capacity.
     */
    fun createMarkerItems(
        data: T,
        selected: Boolean = false,
        transformation: BitmapTransformation? = getTransformation(data, selected),
        cache: Boolean = true,
        animateShow: Boolean = false,
        titleConfig: TitleConfig? = getTitleConfig(data, selected),
        mapItem: PointOverlay? = createMapItem(data, selected),
        extraLayer: RouteOverlay? = getExtraLayer(data, selected),
        extraItem: PolylineOverlay? = getExtraItem(data, selected)
    ): List<MapOverlay2<*>> {
        var bitmapRequest = createIcon(data, selected)
        val sizeTransform =
                if (selected || isSelected()) {
                    if (selected) scaledTransform else baseTransform
                } else {
                    null
                }
        val titleTransformation = titleConfig?.takeIf { it.title != null }?.let {
            MarkerInfo(it.title, it.titleIconRes, it.titleBgRes, layoutRes = it.titleBgLayout).also {
                it.setTopMargin(getMarkerOffset())
            }
        }
        val transformations = ArrayList<BitmapTransformation>().also {
            if (sizeTransform != null) {
                it += sizeTransform
            }
            if (transformation != null) {
                it += transformation
            }
            if (titleTransformation != null) {
                it += titleTransformation
            }
        }
        bitmapRequest = bitmapRequest.copy(transformations = transformations).let {
            if (!cache) {
                it.copy(skipMemoryCache = true)
            } else {
                it
            }
        }
        val title = if (titleTransformation == null) 0 else (MarkerInfo.baseSize + getMarkerOffset())
        return ArrayList<MapOverlay2<*>>(4).also { list ->
            list += TitledMarkerOverlay(data,
                                        data.location,
                                        MarkerBitmapData(
                                                bitmapRequest,
                                                0.5f,
                                                if (selected) {
                                                    (1f * title + (getItemHeight() - getInset()) * getScale()) / (scaledTransform.height + title)
                                                } else {
                                                    (1f * title + (getItemHeight() - getInset()) * 1f) / (baseTransform.height + title)
                                                },
                                                cache,
                                                animateShow))
            if (extraLayer != null) {
                list += extraLayer
            }
            if (mapItem != null) {
                list += mapItem
            }
            if (extraItem != null) {
                list += extraItem
            }
        }
    }

    /**
     * Both transforms are lazy, so the width, height and scale at first access are fixed for the
     * builder's lifetime; toInt truncates, so 40 by 50 at scale 1.5 gives 60 by 75.
     */
    internal val baseTransform: SizeTransform by lazy {
        SizeTransform(getItemWidth(), getItemHeight())
    }
    internal val scaledTransform: SizeTransform by lazy {
        SizeTransform((getItemWidth() * getScale()).toInt(), (getItemHeight() * getScale()).toInt())
    }
}
