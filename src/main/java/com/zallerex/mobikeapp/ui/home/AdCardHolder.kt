/*
 * Loads one advertising card for the main page, shows it in a rounded container with a ripple, and
 * reports its request, response, impression and click events. The constructor hides the container
 * and starts a fetch. Each emission of the login observable starts another fetch. A fetch result
 * goes to showBanner, which loads the image through Picasso and only then makes the card visible
 * and clickable. Every ending path (success, empty result, missing fields, image failure or fetch
 * error) sets adReady and pushes true to visibilitySubject.
 */
package com.zallerex.mobikeapp.ui.home

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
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
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.HomeBannerInfo
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher
import com.zallerex.mobikeapp.ui.ErrorHandler.ignoreAction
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
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import zallerex.android.common.services.ServiceLocator
import timber.log.Timber

/**
 * activity supplies the lifecycle, the image loader and the current activity; parent is the
 * container whose visibility and ripple are set here, and card is the image view inside it.
 */
class AdCardHolder(private val activity: ModalHost, val parent: BaseFrameLayout, val card: BaseImageView) {
    /**
     * Becomes true once any load attempt has finished by any route and is never reset, so later
     * reloads emit true again.
     */
    private var adReady = false
    private val adCard = MapResourceAd(BusinessType.Bike)
    /**
     * Starts at false, so early subscribers see false until a load finishes; true means loading
     * has ended, not that the card is shown, since empty or failed loads also emit true.
     */
    val visibilitySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    init {
        // The radius is 8 dp in pixels, rounded: density 2.0 gives 16.5, which truncates to 16.
        parent.foreground = rippleRoundedRect(null, ThemeColors.TRANSLUCENT_BLACK, (getDensity() * 8 + 0.5f).toInt())
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Outline clipping exists only from Lollipop on; together with the rounded background
            // it clips the image to the same corners.
            card.clipToOutline = true
            card.setBackgroundDrawable(solidRoundedRect(ThemeColors.TRANSPARENT, (getDensity() * 8 + 0.5f).toInt()))
        }
        // Stays hidden until a bitmap arrives in onBitmapLoaded.
        parent.visibility = View.GONE
        // The first fetch's disposable is handed to the lifecycle, so that subscription ends
        // before destroy.
        activity.lifecycleProvider.beforeDestroy(loadAdCard())
        // Each login emission starts another fetch; errors on this stream are only logged, by
        // ErrorLogConsumer.
        activity.lifecycleProvider.beforeDestroy(api.login.loggedInObservable.subscribe({
            loadAdCard()
        }, ErrorLogConsumer))
    }

    private fun loadAdCard(): Disposable {
      // The REQUEST event is logged on subscribe, before any response. It is skipped when no
      // ZallerexActivity is present.
      return adCard.fetch().doOnSubscribe {
            (activity.lifecycleProvider.activityOrNull as? ZallerexActivity)?.let { zallerexActivity ->
                val phone = ServiceLocator.instance().loginState.phone
                val map = HashMap<String, Any>()
                map["action_type"] = "REQUEST"
                map["biz_type"] = BusinessType.Bike.label
                map["spot_id"] = Placement.Card2.code.toString()
                // An empty phone is reported as -1.
                map["userid"] = if (phone.isEmpty()) "-1" else phone
                zallerexActivity.run { writeModelView("b_mobaidanche_ALL_CHANNEL_REQUEST_mv", "c_mobaidanche_MAIN_PAGE", map) }
            }
        }.subscribe({ list ->
            val notAd = list.isEmpty() || list.last().infos.isEmpty()
            // An empty result ends the load without showing the card.
            if (notAd) {
                adReady = true
                showIfOtherBlockersFree()
            }
            if (!notAd) {
                val ad = list.last().infos.last()
                // The link comes first and the image URL second, which is the order showBanner
                // destructures them in.
                val adInfo = HomeBannerInfo(ad.link, ad.imageUrl(), ad.id.toString(), ad.name)
                showBanner(adInfo, ad)
                (activity.lifecycleProvider.activityOrNull as? ZallerexActivity)?.let { zallerexActivity ->
                    val map = HashMap<String, Any>()
                    val eventId = ad.recordInfo.eventId
                    val phone = ServiceLocator.instance().loginState.phone
                    map["action_type"] = "RESPONSE"
                    map["biz_type"] = BusinessType.Bike.label
                    map["spot_id"] = Placement.Card2.code.toString()
                    // An event id of 0 is sent as none.
                    map["material_id"] = if (eventId == 0L) "none" else eventId.toString()
                    map["userid"] = if (phone.isEmpty()) "-1" else phone
                    zallerexActivity.run { writeModelView("b_mobaidanche_CHANNLE_RESPONSE_mv", "c_mobaidanche_MAIN_PAGE", map) }
                }
            }
        }, {
            // A failed fetch still marks the load finished, so visibilitySubject listeners still
            // receive true.
            logError(it)
            ignoreAction(it)
            adReady = true
            showIfOtherBlockersFree()
        })
    }

    private fun logError(it: Throwable) {
        Timber.w(it)
    }

    fun showBanner(info: HomeBannerInfo, adxInfo: AdxInfo) {
        val (target, imageUrl) = info
        // Without a link, an image URL or a living activity, the card stays hidden, but the load
        // is still marked finished.
        if (imageUrl == null || target == null || activity.lifecycleProvider.activityOrNull == null || CommonUtils.isActivityDestroyed(activity.lifecycleProvider.activity)) {
            adReady = true
            showIfOtherBlockersFree()
            return
        }
        // Results arrive in the target below; onPrepareLoad does nothing, so no placeholder is
        // shown.
        activity.imageLoaderProvider.picasso.load(imageUrl).into(object : BaseTarget() {
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                super.onBitmapFailed(e, errorDrawable)
                adReady = true
                showIfOtherBlockersFree()
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }

            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom?) {
                // The impression is reported only after the image has loaded, not when the
                // response arrived.
                AdxTracker.reportAdxSpotAction(Placement.Card2,
                        adxInfo,
                        FrontEnd.ActionType.OPEN_PAGE,
                        FrontEnd.PageName.MAIN_PAGE,
                        FrontEnd.EntityType.CARD,
                        FrontEnd.BizType.BIKE)
                (activity.lifecycleProvider.activityOrNull as? ZallerexActivity)?.let { zallerexActivity ->
                    zallerexActivity.run { writeModelView("b_mobaidanche_PENDANT_mv", "c_mobaidanche_MAIN_PAGE", mapOf(
                            "userid" to ServiceLocator.instance().loginState.phone,
                            "action_type" to "OPEN_PAGE",
                            "entity_type" to "CARD",
                            "material_id" to adxInfo.recordInfo.eventId,
                            "isMigrate" to "1")) }
                }
                // The container and card become visible before the bitmap is set a few lines
                // below.
                parent.setVisibility(View.VISIBLE)
                card.setVisibility(View.VISIBLE)
                adReady = true
                showIfOtherBlockersFree()
                card.setImageBitmap(bitmap)
                // The click listener is attached only after a successful image load, so a card
                // that never loaded has no action.
                card.setOnClickListener {
                    AdxTracker.reportAdxSpotAction(Placement.Card2,
                            adxInfo,
                            FrontEnd.ActionType.CLICK,
                            FrontEnd.PageName.MAIN_PAGE,
                            FrontEnd.EntityType.CARD,
                            FrontEnd.BizType.BIKE)

                    (activity.lifecycleProvider.activityOrNull as? ZallerexActivity)?.let { zallerexActivity ->
                        zallerexActivity.run { writeModelClick("b_mobaidanche_PENDANT_CLICK_mc", "c_mobaidanche_MAIN_PAGE", mapOf(
                                "userid" to ServiceLocator.instance().loginState.phone,
                                "action_type" to "CLICK",
                                "entity_type" to "CARD",
                                "material_id" to adxInfo.recordInfo.eventId,
                                "isMigrate" to "1")) }
                    }

                    // success is null when no activity is attached, so no toast appears then; only
                    // an explicit false from the dispatcher shows the error toast.
                    val success = activity.lifecycleProvider.activityOrNull?.let { ActivityLinkDispatcher.dispatchLink(it, target) }
                    if (success == false) {
                        showToast(R.string.zallerex_deep_link_error)
                    }
                }
            }

            override fun getSize(sizeReadyCallback: SizeReadyCallback) {
                super.getSize(sizeReadyCallback)
                sizeReadyCallback.onSizeReady(Int.MIN_VALUE, Int.MIN_VALUE)
            }
        })
    }

    /**
     * Emits true on every call once adReady is set, so repeated loads send repeated true values.
     */
    private fun showIfOtherBlockersFree() {
        if (adReady) {
            visibilitySubject.onNext(true)
        }
    }

}
