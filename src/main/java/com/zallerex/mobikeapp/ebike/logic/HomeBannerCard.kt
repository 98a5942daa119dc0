/*
 * Loads one ad for the home card slot, downloads its image into a rounded frame with a ripple, and
 * opens the ad's link when the card is clicked. The init block styles and hides the views, then
 * loads once right away and again on each emission of the login observable. loadAdCard logs a
 * request event and hands the first material of the first resource to showBanner, which fetches
 * the bitmap through the image loader. Every way a load can end (image shown, the target's error
 * override, nothing to show, or an error) sets shouldShow and emits true on visibilitySubject.
 * This class never pushes false.
 */
package com.zallerex.mobikeapp.ebike.logic

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.graphics.solidRoundedRect
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.BaseFrameLayout
import com.zallerex.infrastructure.basic.BaseImageView
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.HomeBannerInfo
import com.zallerex.mobikeapp.linkdispatch.dispatchLink
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.util.CommonUtils
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.engine.MapResourceAd
import com.zallerex.modeladx.engine.imageUrl
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.theme.ThemeColors
import com.squareup.picasso.BaseTarget
import com.squareup.picasso.Picasso
import com.squareup.picasso.SizeReadyCallback
import io.reactivex.subjects.BehaviorSubject
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber

/**
 * activity supplies the lifecycle and the image loader; parent is the frame whose visibility is
 * switched, and card is the image view inside it.
 */
class HomeBannerCard(private val activity: ModalHost, val parent: BaseFrameLayout, val card: BaseImageView) {
    /**
     * Set to true once any load attempt has ended and never reset, so later showIfReady calls
     * always emit true.
     */
    private var shouldShow: Boolean = false
    val visibilitySubject = BehaviorSubject.createDefault(false)
    /**
     * The ad source whose load() drives loadAdCard.
     */
    private val adCard = MapResourceAd(BusinessType.Spock)

    init {
        // The radius is 8 dp rounded to the nearest pixel: at density 2.75, 22 + 0.5 = 22.5, which
        // truncates to 22.
        parent.foreground = rippleRoundedRect(null, color = ThemeColors.TRANSLUCENT_BLACK, radius = (getDensity() * 8 + 0.5F).toInt())

        // Outline clipping exists only from API 21, so on older devices the image corners stay
        // square.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            card.setClipToOutline(true)
            card.setBackgroundDrawable(solidRoundedRect(color = ThemeColors.TRANSPARENT, radius = (getDensity() * 8 + 0.5F).toInt()))
        }
        // The frame stays hidden until a bitmap arrives in showBanner.
        parent.visibility = View.GONE
        activity.lifecycleProvider.beforeDestroy(loadAdCard())
        // Each login emission starts a new load, and errors on the login stream are only logged.
        activity.lifecycleProvider.beforeDestroy(api.login.loggedInObservable().subscribe(
                { loadAdCard() },
                { Timber.w(it) }
                ))
    }

    /**
     * Shows the banner only when both link and imageUrl are non-null and the host activity is
     * still alive. Otherwise it just marks loading as settled.
     */
    fun showBanner(info: HomeBannerInfo, adxInfo: AdxInfo) {
        val link = info.link
        val imageUrl = info.imageUrl
        // activityOrNull is checked first, so the activity is never read after it is gone.
        if (imageUrl != null && link != null && activity.lifecycleProvider.activityOrNull != null && !CommonUtils.isActivityDestroyed(activity.lifecycleProvider.activity)) {
            activity.imageLoaderProvider.picasso.c(imageUrl).a(object : BaseTarget() {
                // This override marks the card ready without making the frame visible, so
                // listeners receive true while the banner stays hidden.
                override fun a(e: Exception?, errorDrawable: Drawable?) {
                    super.a(e, errorDrawable)
                    shouldShow = true
                    showIfReady()
                }

                override fun a(drawable: Drawable?) {}

                // Answers the callback immediately with Int.MIN_VALUE for both arguments. A null
                // callback is skipped.
                override fun a(callback: SizeReadyCallback?) {
                    super.a(callback)
                    callback?.a(Int.MIN_VALUE, Int.MIN_VALUE)
                }

                // When the bitmap arrives, the card's OPEN_PAGE is reported to the ad tracker and
                // to the page-view log before any view changes.
                override fun a(bitmap: Bitmap, from: Picasso.LoadedFrom) {

                    //上报MV
                    AdxTracker.reportAdxSpotAction(Placement.Card2, adxInfo, FrontEnd.ActionType.OPEN_PAGE,
                        FrontEnd.PageName.MAIN_PAGE, FrontEnd.EntityType.CARD, FrontEnd.BizType.SPOCK)

                    (activity.lifecycleProvider.activityOrNull as? ZallerexActivity)?.apply {
                        // View tracking runs only when the host is a ZallerexActivity.
                        writeModelView(this,"b_mobaidanche_PENDANT_mv", "c_mobaidanche_MAIN_PAGE", mapOf("userid" to ServiceLocator.get().userService().userId(),
                                "action_type" to "OPEN_PAGE", "entity_type" to "CARD", "material_id" to adxInfo.recordInfo.eventId, "isMigrate" to "1"))
                    }

                    // Both views are made visible before readiness is emitted, so listeners see
                    // the frame already shown. The bitmap itself is set just after.
                    parent.visibility = View.VISIBLE
                    card.visibility = View.VISIBLE
                    shouldShow = true
                    showIfReady()
                    card.setImageBitmap(bitmap)
                    // The click listener exists only once an image has loaded. Each new bitmap
                    // replaces it with one that uses the latest link and adxInfo.
                    card.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            //点击
                            AdxTracker.reportAdxSpotAction(Placement.Card2, adxInfo, FrontEnd.ActionType.CLICK,
                                FrontEnd.PageName.MAIN_PAGE, FrontEnd.EntityType.CARD, FrontEnd.BizType.SPOCK)

                            (activity.lifecycleProvider.activityOrNull as? ZallerexActivity)?.apply {
                                writeModelClick(this,"b_mobaidanche_PENDANT_CLICK_mc", "c_mobaidanche_MAIN_PAGE", mapOf("userid" to ServiceLocator.get().userService().userId(),
                                        "action_type" to "CLICK", "entity_type" to "CARD", "material_id" to adxInfo.recordInfo.eventId, "isMigrate" to "1"))
                            }
                            // This is null when the activity is already gone, and in that case no
                            // link is dispatched.
                            val dispatchResult = activity.lifecycleProvider.activityOrNull?.run {
                                dispatchLink(
                                        link = link,
                                        needAuthenticate = true,
                                        needLocation = true)
                            }
                            // The error toast appears only when dispatch ran and returned false. A
                            // null result stays silent.
                            if (dispatchResult != null && !dispatchResult) {
                                showToast(R.string.zallerex_deep_link_error)
                            }
                        }

                    })
                }
            })

        } else {
            // Reached when link or image URL is missing or the activity is gone. The frame stays
            // hidden but readiness is still emitted.
            shouldShow = true
            showIfReady()
        }
    }

    /**
     * Emits true only after shouldShow has been set; calling it earlier has no effect.
     */
    private fun showIfReady() {
        if (shouldShow) {
            visibilitySubject.onNext(true)
        }
    }

    /**
     * The lambda given to b logs a REQUEST model-view event when the host is a ZallerexActivity.
     * The two lambdas given to a handle the resource list and an error.
     */
    private fun loadAdCard() = adCard.load()
            .b {
                (activity.lifecycleProvider.activityOrNull as? ZallerexActivity)?.let { zallerexActivity ->
                    val userid = ServiceLocator.get().userService().userId()
                    val map = HashMap<String, String>()
                    map.put("action_type", "REQUEST")
                    map.put("biz_type", BusinessType.Bike.code)
                    map.put("spot_id", Placement.Card2.code.toString())
                    // An empty user id is logged as "-1".
                    map.put("userid", if (userid.isEmpty()) "-1" else userid)
                    zallerexActivity.writeModelView(zallerexActivity,"b_mobaidanche_ALL_CHANNEL_REQUEST_mv", "c_mobaidanche_MAIN_PAGE", map)
                }
            }.a(
                    { list ->
                        val noResource = list.isEmpty()
                        // Material is checked only when the list is non-empty. For example, a list
                        // holding one resource with no infos gives noResource false and noMaterial
                        // true, which leads to the else branch.
                        val noMaterial = if (!noResource) {
                            val resource = list.first()
                            resource.infos.isEmpty()
                        } else false

                        if (!noResource && !noMaterial) {
                            // Only the first material of the first resource is used, and the rest
                            // are ignored.
                            val adxInfo = list.first().infos.first()
                            showBanner(HomeBannerInfo(
                                    link = adxInfo.link,
                                    imageUrl = adxInfo.imageUrl,
                                    id = adxInfo.id.toString(),
                                    name = adxInfo.name
                            ), adxInfo)

                            (activity.lifecycleProvider.activityOrNull as? ZallerexActivity)?.let { zallerexActivity ->
                                val userid = ServiceLocator.get().userService().userId()
                                val material_id = adxInfo.recordInfo.eventId
                                val map = HashMap<String, String>()
                                map.put("action_type", "RESPONSE")
                                map.put("biz_type", BusinessType.Bike.code)
                                map.put("spot_id", Placement.Card2.code.toString())
                                // An event id of 0 is logged as "none".
                                map.put("material_id", if (material_id == 0L) "none" else material_id.toString())
                                map.put("userid", if (userid.isEmpty()) "-1" else userid)
                                zallerexActivity.writeModelView(zallerexActivity,"b_mobaidanche_CHANNLE_RESPONSE_mv", "c_mobaidanche_MAIN_PAGE", map)
                            }
                        } else {
                            // With no resource or no material, nothing is shown, but readiness is
                            // still emitted.
                            shouldShow = true
                            showIfReady()
                        }
                    },
                    {
                        // On error, the throwable is logged, passed to ErrorHandler's ignore
                        // action, and the card is marked ready.
                        Timber.w(it)
                        ErrorHandler.getIgnoreAction()(it)
                        shouldShow = true
                        showIfReady()
                    }
            )
}
