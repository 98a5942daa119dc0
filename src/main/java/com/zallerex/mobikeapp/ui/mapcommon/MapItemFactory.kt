/*
 * Builds map marker options for nearby items. Subclasses supply the image request, sizes and
 * optional hooks, and this base decides size transforms, title and badge overlays, caching and
 * anchor. A call to create fills its defaults from the hooks, stacks the resulting bitmap
 * transformations onto the subclass's request, and packs them with the item's location into a
 * MarkerOption2. Selected markers use the scaled size.
 */
package com.zallerex.mobikeapp.ui.mapcommon

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.glide.SizeTransform
import com.zallerex.infrastructure.map.CircleOption2
import com.zallerex.infrastructure.map.MarkerOption2
import com.zallerex.infrastructure.map.PolygonOption2
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.OperationConfig
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.squareup.picasso.BitmapTransformation
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.RequestCreator

abstract class MapItemFactory<in T : NearbyItem>(protected val imageProvider: PicassoProvider) : SplashConfigProvider {

    companion object BaseMarkerFactoryCompanion {

        /**
         * Shared by every factory. When it is false, loadImage ignores URLs and loads only the
         * local resource.
         */
        var picassoEnabled: Boolean = true
    }

    override fun currentConfig(): OperationConfig? = loadConfig()

    abstract val width: Int
    abstract val height: Int
    abstract val offset: Int
    abstract val scale: Float

    open val extraMargin: Int
        get() {
            return 0
        }

    open val markerEnabled: Boolean
        get() = true

    /**
     * Fill colour of the badge circle built in createMarkerOverlay. labelColor gives its text
     * colour, and subclasses may override both.
     */
    open fun color(selected: Boolean): Int = if (selected) 0x663FC0FF else 0x283FC0FF

    open fun labelColor(selected: Boolean): Int = if (selected) 0xA63FC0FF.toInt() else 0x333FC0FF

    /**
     * Height minus offset. For example, height 40 and offset 4 give 36; with scale 1.5,
     * scaledSpacing is 54, and totalHeight adds baseSize and extraMargin to that.
     */
    val spacing: Int
        get() {
            return height - offset
        }

    val scaledSpacing: Int
        get() {
            return (spacing * scale).toInt()
        }

    val totalHeight: Int
        get() {
            return scaledSpacing + MarkerInfo.baseSize + extraMargin
        }

    /**
     * Each transform is built once per factory on first use. The scaled one multiplies both sides
     * by scale and truncates.
     */
    internal val baseTransform by lazy {
        SizeTransform(width, height)
    }
    internal val scaledTransform by lazy {
        SizeTransform((width * scale).toInt(), (height * scale).toInt())
    }

    /**
     * A null or empty URL, or picassoEnabled being off, falls back to the local resource.
     * Otherwise the URL loads with that resource as placeholder.
     */
    fun loadImage(item: String?, local: Int): RequestCreator {
        return if (picassoEnabled && !item.isNullOrEmpty()) {
            imageProvider.picasso.load(item!!).noFade().placeholder(local) as RequestCreator
        } else {
            imageProvider.picasso.load(local).noFade()
        }
    }

    open fun createTransformation(data: @UnsafeVariance T, selected: Boolean): BitmapTransformation? = null

    open fun createTitleTransform(data: @UnsafeVariance T, selected: Boolean): MarkerInfo? = null

    open fun getBadgeCount(data: @UnsafeVariance T, selected: Boolean): Int? = null

    /**
     * A null, zero or negative count gives no circle. The stroke is 1.5 dp rounded to pixels:
     * density 2 gives 3 and density 3 gives 5.
     */
    open fun createMarkerOverlay(data: @UnsafeVariance T, selected: Boolean): CircleOption2? {
        val circleCount = getBadgeCount(data, selected)
        return if (circleCount == null || circleCount <= 0) {
            null
        } else {
            val fillColor = color(selected)
            val textColor = labelColor(selected)

            val strokePixel = (getDensity() * 1.5f + 0.5f).toInt()
            CircleOption2(fillColor, textColor, circleCount, strokePixel)
        }
    }

    open fun createOverlayLayer(data: @UnsafeVariance T, selected: Boolean): PolygonOption2? = null

    abstract fun createRequestCreator(item: T, selected: Boolean): RequestCreator

    /**
     * Defaults are evaluated left to right. So cluster defaults to whether the hook gave no
     * MarkerInfo at all, before the title check below drops untitled ones.
     */
    fun create(data: @UnsafeVariance T,
               selected: Boolean = false,
               transformation: BitmapTransformation? = createTransformation(data, selected),
               markerInfo: MarkerInfo? = createTitleTransform(data, selected),
               clickable: Boolean = false,
               cluster: Boolean = markerInfo == null,
               markerOverlay: CircleOption2? = createMarkerOverlay(data, selected),
               overlayLayer: PolygonOption2? = createOverlayLayer(data, selected)): MarkerOption2 {
        val requestCreator = createRequestCreator(data, selected)
        val baseTransform = if (selected) scaledTransform else baseTransform
        // A MarkerInfo without a title is discarded, so it neither draws nor adds height. A kept
        // one gets extraMargin as its top margin before it transforms.
        val finalMarkerInfo = if (markerInfo?.title == null) null else markerInfo
        finalMarkerInfo?.setTopMargin(extraMargin)
        // The size transform always runs first, then the custom transformation, then the title
        // overlay.
        val transformWrapper = if (finalMarkerInfo == null && transformation == null) {
            requestCreator.transform(baseTransform)
        } else if (transformation != null && finalMarkerInfo == null) {
            requestCreator.transform(listOf(baseTransform, transformation))
        } else if (transformation == null && finalMarkerInfo != null) {
            requestCreator.transform(listOf(baseTransform, finalMarkerInfo))
        } else {
            requestCreator.transform(listOf(baseTransform, transformation, finalMarkerInfo))
        }

        // Non-cluster markers are built without the memory and disk caches.
        val requestFinal = if (!cluster) {
            transformWrapper.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
        } else {
            transformWrapper
        }
        // Shadows the property: the property plus baseSize when a title is drawn, otherwise zero.
        val extraMargin = (if (finalMarkerInfo != null) (extraMargin + MarkerInfo.baseSize) else 0)
        // The marker is centred horizontally at 0.5. The vertical anchor is that margin plus the
        // scaled spacing, divided by the chosen size transform's height plus the same margin.
        return MarkerOption2(requestFinal, 0.5f, (extraMargin + (height - offset) * scale) / (baseTransform.height + extraMargin), cluster, markerOverlay, overlayLayer, clickable, data.location, data, markerEnabled)
    }
}
