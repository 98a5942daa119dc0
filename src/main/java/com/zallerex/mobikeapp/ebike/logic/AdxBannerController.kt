/*
 * Fetches one ad spot for the home banner, reports request and response analytics, and shows the
 * banner frame only after Picasso has decoded the ad image. The init block does all the setup and
 * starts the fetch, so building the controller is enough to begin loading, and the subscription is
 * handed to the host lifecycle to be disposed before destroy. Banner state lives in the visible
 * flag and is pushed through visibilitySubject, so listeners get the latest state even if they
 * subscribe after the load. bindAdxInfo is the only place the frame is made visible, and it can
 * also be called directly with new info.
 */
package com.zallerex.mobikeapp.ebike.logic

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.gojuno.koptional.Optional
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.graphics.solidRoundedRect
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.BaseFrameLayout
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.engine.SingleSpotAd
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
 * Drives the home banner ad: loads one Spock spot, shows it only once its image has loaded, and
 * publishes visibility so other views can react.
 */
class AdxBannerController(
    private val activity: ZallerexActivity,
    private val provider: ModalHost,

    val bannerFrame: BaseFrameLayout,
    private val bannerView: ImageView
) {

    /**
     * Tracks whether the banner is showing; every assignment is followed by publishVisibility so
     * the subject matches this flag.
     */
    private var visible = false
    private val adLoader = SingleSpotAd(BusinessType.Spock)
    /**
     * A BehaviorSubject replays its last value to new subscribers; it starts at false to match the
     * frame being hidden in init.
     */
    val visibilitySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    private fun publishVisibility() {
        visibilitySubject.onNext(visible)
    }

    init {
        // Ripple foreground with an 8dp corner radius; adding 0.5f before truncating rounds to the
        // nearest pixel, e.g. density 3 gives 24.5, which becomes 24.
        bannerFrame.foreground = rippleRoundedRect(
            null,
            ThemeColors.TRANSLUCENT_BLACK,
            (8f * getDensity() + 0.5f).toInt()
        )
        // clipToOutline needs API 21, so on older devices the image keeps square corners and has
        // no white backing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bannerView.clipToOutline = true //圆角
            bannerView.background = solidRoundedRect(
                color = ThemeColors.WHITE,
                radius = (8f * getDensity() + 0.5f).toInt()
            )
        }
        // The frame stays hidden until an image has actually loaded.
        bannerFrame.visibility = View.GONE

        adLoader.fetch()
            .doOnSubscribe {
                // doOnSubscribe runs before the request is made, so the REQUEST event is logged
                // even when the fetch later fails.
                AdxTracker.reportAdxSpotAction(Placement.Banner, null, FrontEnd.ActionType.REQUEST
                    , FrontEnd.PageName.MAIN_PAGE, FrontEnd.EntityType.BANNER, FrontEnd.BizType.SPOCK)
                (activity.lifecycleProvider.activityOrNull as? ZallerexActivity)?.let {
                    // An empty user id is reported as "-1".
                    val userid = ServiceLocator.instance.userService.userId.ifEmpty { "-1" }
                    val params = hashMapOf(
                        "action_type" to "REQUEST",
                        "biz_type" to BusinessType.Spock.label,
                        "spot_id" to Placement.HomeDialog.code.toString(),
                        "userid" to userid
                    )
                    with(it) {
                        writeModelView("b_mobaidanche_ALL_CHANNEL_REQUEST_mv", "c_mobaidanche_MAIN_PAGE", params)
                    }
                }
            }
            .subscribe({ optional: Optional<AdxInfo> ->
                optional.toNullable()?.let { info ->
                    bindAdxInfo(info)

                    (activity.lifecycleProvider.activityOrNull as? ZallerexActivity)?.let {
                        // An eventId of 0 is reported as "none" in material_id.
                        val materialId = info.recordInfo.eventId
                        val userid = ServiceLocator.instance.userService.userId.ifEmpty { "-1" }
                        val params = hashMapOf(
                            "action_type" to "RESPONSE",
                            "biz_type" to BusinessType.Spock.label,
                            "spot_id" to Placement.HomeDialog.code.toString(),
                            "material_id" to (if (materialId != 0L) materialId.toString() else "none"),
                            "userid" to userid
                        )
                        with(it) {
                            writeModelView("b_mobaidanche_CHANNLE_RESPONSE_mv", "c_mobaidanche_MAIN_PAGE", params)
                        }
                    }
                }
            }, { throwable ->
                Timber.d(throwable)
                ErrorHandler.ignoreAction(throwable)
                // On a fetch error only the flag and subject are reset; the frame keeps whatever
                // visibility it already had.
                visible = false
                publishVisibility()
            })
            .let {
                // Ties the subscription to the host's lifecycle so it is disposed before the host
                // is destroyed.
                provider.lifecycleProvider.beforeDestroy(it)
            }
    }

    /**
     * Needs both an image URL and a link. If either is empty, the banner is hidden and its image
     * is cleared at once. Otherwise the image loads asynchronously and the state changes only in
     * the target callbacks.
     */
    fun bindAdxInfo(adxInfo: AdxInfo) {
        if (TextUtils.isEmpty(adxInfo.imageUrl()) || TextUtils.isEmpty(adxInfo.link)) {
            visible = false
            publishVisibility()
            bannerFrame.visibility = View.GONE
            bannerView.setImageDrawable(null)
            return
        }

        provider.imageLoaderProvider.picasso.load(adxInfo.imageUrl()!!).into(object : BaseTarget() {
            override fun onBitmapLoaded(bitmap: Bitmap, from: Picasso.LoadedFrom?) {
                // The OPEN_PAGE event is logged each time a bitmap arrives, so it is counted only
                // for ads whose image really showed.
                AdxTracker.reportAdxSpotAction(Placement.Banner, adxInfo, FrontEnd.ActionType.OPEN_PAGE
                    , FrontEnd.PageName.MAIN_PAGE, FrontEnd.EntityType.BANNER, FrontEnd.BizType.SPOCK)
                if (bannerFrame.visibility != View.VISIBLE) {
                    bannerFrame.visibility = View.VISIBLE
                }
                visible = true
                publishVisibility()
                bannerView.setImageBitmap(bitmap)
                // The listener is replaced on each successful load, so a click always uses the
                // adxInfo of the image on screen; if performAction returns false, a toast reports
                // the bad link.
                bannerFrame.setOnClickListener {
                    AdxTracker.reportAdxSpotAction(Placement.Banner, adxInfo, FrontEnd.ActionType.CLICK
                        , FrontEnd.PageName.MAIN_PAGE, FrontEnd.EntityType.BANNER, FrontEnd.BizType.SPOCK)
                    if (!activity.performAction(adxInfo.link, "")) {
                        showToast(R.string.zallerex_deep_link_error)
                    }
                }
            }

            override fun onPrepareLoad(drawable: Drawable?) {
            }

            // A failed load hides the banner even if an earlier ad was showing.
            override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                super.onBitmapFailed(e, errorDrawable)
                bannerFrame.visibility = View.GONE
                visible = false
                publishVisibility()
            }

            // Reports a fixed size right away instead of waiting for the view to be laid out.
            override fun getSize(cb: SizeReadyCallback) {
                cb.onSizeReady(Int.MIN_VALUE, Int.MIN_VALUE)
            }
        })
    }
}
