/*
 * Shows the home screen's rounded ad banner and its parking award entry, and reports through a
 * BehaviorSubject once both have settled. The constructor styles and hides the banner frame,
 * starts an ad load, reloads on each login emission, and subscribes to the parking award config.
 * The ad path runs loadAdBanner, then showBanner, then a Picasso target; the parking path runs
 * showParkAward. Each path sets its own loaded flag on success, on an empty result and on error,
 * then calls checkAndShow, which emits true only when both flags are set. Clicks record tracking
 * events, then dispatch the ad link or open the parking web page or map.
 */
package com.zallerex.mobikeapp.ui.home

import android.content.Context
import android.content.Intent
import android.databinding.ViewStubProxy
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.android.AppPreferences
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.graphics.solidRoundedRect
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.BaseFrameLayout
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.activity.riding.data.RidingDataUploader
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.HomeBannerInfo
import com.zallerex.mobikeapp.data.ParkAwardEntranceInfo
import com.zallerex.mobikeapp.linkdispatch.ActivityLinkDispatcher
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.ui.LoginGuards
import com.zallerex.mobikeapp.ui.parkawardmap.ParkAwardMapActivity
import com.zallerex.mobikeapp.util.CommonUtils
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.engine.SingleSpotAd
import com.zallerex.modeladx.engine.imageUrl
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.theme.ThemeColors
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import zallerex.android.common.services.ServiceLocator
import org.snailya.kotlinparsergenerator.d
import timber.log.Timber
import java.util.HashMap

/**
 * The frame wraps the banner ImageView and stays GONE until an ad bitmap arrives;
 * parkingBannerProxy is inflated on the first showParkAward call.
 */
class BannerLogic(private val activity: ModalHost,
                  private val parent: View,
                  private val frame: BaseFrameLayout,
                  private val view: ImageView,
                  private val parkingBannerProxy: ViewStubProxy) {

    /**
     * One Bike ad spot; its load() runs at construction and again after every login emission.
     */
    private val adBanner: SingleSpotAd

    // Emits true once both the ad banner and the parking award entry have settled.
    private val readySubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(false)

    /**
     * Both flags only ever go from false to true and are never reset, so after both are set, every
     * later settle (for example a reload after login) emits true again.
     */
    private var adLoaded = false
    private var parkInfoLoaded = false
    // Picasso holds a target only weakly, so the banner's target is kept here while its image loads.
    private var bannerTarget: Target? = null

    init {
        // Corner radius is 8dp rounded to pixels, e.g. density 2.75 gives 8 * 2.75 + 0.5 = 22.5,
        // truncated to 22px; as a foreground the ripple draws over the image.
        frame.foreground = rippleRoundedRect(null, ThemeColors.RIPPLE, (8 * getDensity() + 0.5f).toInt())
        // clipToOutline needs API 21, and the rounded background supplies the outline it clips to;
        // below that, the image corners stay square.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.clipToOutline = true
            view.setBackgroundDrawable(solidRoundedRect(ThemeColors.WHITE, (8 * getDensity() + 0.5f).toInt()))
        }
        frame.visibility = View.GONE

        adBanner = SingleSpotAd(BusinessType.Bike)

        // The first load's disposable goes to the lifecycle provider so it is disposed before the
        // host is destroyed.
        activity.lifecycleProvider.beforeDestroy(loadAdBanner())

        activity.lifecycleProvider.beforeDestroy(api.login.loggedInObservable().subscribe({
            loadAdBanner()
        }, { Timber.w(it) }))

        // If the config call fails, the parking side is still marked settled, so readiness is not
        // blocked by this error.
        activity.lifecycleProvider.beforeDestroy(api.config.parkingAwardBanner().subscribe({
            showParkAward(it.toNullable())
        }, { e : Throwable -> ErrorHandler.ignoreAction(e); parkInfoLoaded = true; checkAndShow() }))
    }

    fun getParentView(): View {
        return parent
    }

    /**
     * Observers get false first, then true from each checkAndShow that finds both flags set.
     */
    fun getReadySubject(): BehaviorSubject<Boolean> {
        return readySubject
    }

    /**
     * Reports a REQUEST before the load subscribes, then either hands the ad to showBanner or
     * marks the ad side settled when there is no ad or the load fails.
     */
    private fun loadAdBanner(): Disposable {
        return adBanner.load()
                .doOnSubscribe {
                    AdxTracker.reportAdxSpotAction(Placement.Banner, null, FrontEnd.ActionType.REQUEST, FrontEnd.PageName.MAIN_PAGE, FrontEnd.EntityType.BANNER, FrontEnd.BizType.BIKE)
                    // If the host is not a ZallerexActivity or is gone, the cast yields null and
                    // only the model-view log is skipped; the AdxTracker report above still runs.
                    val activity = this@BannerLogic.activity.lifecycleProvider.activityOrNull as? ZallerexActivity
                    if (activity != null) {
                        val userId = ServiceLocator.instance.userService.userId
                        val map = HashMap<String, Any>()
                        map["action_type"] = "REQUEST"
                        map[""] = BusinessType.Bike.value
                        map["spot_id"] = Placement.MainPage.spotId.toString()
                        // An empty user id is logged as "-1".
                        map["userid"] = if (userId.isEmpty()) "-1" else userId
                        activity.writeModelView(activity, "b_mobaidanche_ALL_CHANNEL_REQUEST_mv", "c_mobaidanche_MAIN_PAGE", map)
                    }
                }
                .subscribe({
                    val infoOption = it
                    // When no ad is returned there is nothing to show, so the ad side settles
                    // right here.
                    val info = infoOption.toNullable()
                    if (info != null) {
                        // adLoaded is not set here; showBanner sets it on each of its outcomes.
                        showBanner(HomeBannerInfo(info.link, info.imageUrl(), info.id.toString(), info.name), info)
                        val activity = this@BannerLogic.activity.lifecycleProvider.activityOrNull as? ZallerexActivity
                        if (activity != null) {
                            val map = HashMap<String, Any>()
                            val eventId = info.recordInfo.eventId
                            val userId = ServiceLocator.instance.userService.userId
                            map["action_type"] = "RESPONSE"
                            map[""] = BusinessType.Bike.value
                            map["spot_id"] = Placement.MainPage.spotId.toString()
                            // An event id of 0 is logged as "none".
                            map["material_id"] = if (eventId == 0L) "none" else eventId.toString()
                            map["userid"] = if (userId.isEmpty()) "-1" else userId
                            activity.writeModelView(activity, "b_mobaidanche_CHANNLE_RESPONSE_mv", "c_mobaidanche_MAIN_PAGE", map)
                        }
                    } else {
                        adLoaded = true
                        checkAndShow()
                    }
                }, {
                    Timber.w(it)
                    ErrorHandler.ignoreAction(it)
                    adLoaded = true
                    checkAndShow()
                })
    }

    fun showBanner(info: HomeBannerInfo, adxInfo: AdxInfo) {
        val link = info.link
        val url = info.imageUrl
        // An image URL, a link and a live activity are all required; if any is missing, the ad
        // side settles and the frame stays hidden.
        if (url == null || link == null || activity.lifecycleProvider.activityOrNull == null || CommonUtils.isActivityDestroyed(activity.lifecycleProvider.activity)) {
            adLoaded = true
            checkAndShow()
            return
        }

        // The anonymous target is stored in bannerTarget by the also block at the end of this
        // call.
        activity.imageLoaderProvider.picasso.load(url).into(object : Target {
            override fun onBitmapFailed(errorDrawable: Drawable?) {
                adLoaded = true
                checkAndShow()
            }

            override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom) {
                AdxTracker.reportAdxSpotAction(Placement.Banner, adxInfo, FrontEnd.ActionType.OPEN_PAGE, FrontEnd.PageName.MAIN_PAGE, FrontEnd.EntityType.BANNER, FrontEnd.BizType.BIKE)
                val activity = this@BannerLogic.activity.lifecycleProvider.activityOrNull as? ZallerexActivity
                activity?.writeModelView(activity, "b_mobaidanche_RESYS_BANNER_MAIN_PAGE_mv", "c_mobaidanche_MAIN_PAGE", mapOf("userid" to ServiceLocator.instance.userService.userId, "action_type" to "OPEN_PAGE", "entity_type" to "BANNER", "material_id" to adxInfo.recordInfo.eventId, "isMigrate" to "1"))

                // The frame is made visible before the ready signal, so observers reacting to true
                // already see the banner.
                frame.visibility = View.VISIBLE
                adLoaded = true
                checkAndShow()
                // With a null bitmap the frame is still shown, keeping whatever the ImageView
                // already holds.
                if (bitmap != null) {
                    view.setImageBitmap(bitmap)
                }

                // The click listener is attached only after a successful load, so a banner that
                // never loaded has no click action.
                frame.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        AdxTracker.reportAdxSpotAction(Placement.Banner, adxInfo, FrontEnd.ActionType.CLICK, FrontEnd.PageName.MAIN_PAGE, FrontEnd.EntityType.BANNER, FrontEnd.BizType.BIKE)
                        val activity = this@BannerLogic.activity.lifecycleProvider.activityOrNull as? ZallerexActivity
                        activity?.writeModelClick(activity, "b_mobaidanche_RESYS_BANNER_MAIN_PAGE_SEE_mc", "c_mobaidanche_MAIN_PAGE", mapOf("userid" to ServiceLocator.instance.userService.userId, "action_type" to "CLICK", "entity_type" to "BANNER", "material_id" to adxInfo.recordInfo.eventId, "isMigrate" to "1"))

                        // A missing id is sent as "0" and a missing name as an empty name.
                        RidingDataUploader.uploadMaterial(info.id ?: "0", info.name ?: "")

                        // ret is null when the activity is gone, and then no toast is shown; only
                        // an explicit false from the dispatcher shows the deep link error.
                        val ret = this@BannerLogic.activity.lifecycleProvider.activityOrNull?.let { ActivityLinkDispatcher.dispatchLink(it, link, null, true, true, null) }
                        if (ret != null && !ret) {
                            showToast(R.string.zallerex_deep_link_error)
                        }
                    }

                })
            }

            override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
            }
        }.also { bannerTarget = it })
    }

    /**
     * Both sides must be settled; either one alone emits nothing.
     */
    private fun checkAndShow() {
        if (adLoaded && parkInfoLoaded) {
            readySubject.onNext(true)
        }
    }

    /**
     * Inflates the stub on the first call and reuses its root on later calls, then fills it from
     * info or hides it when info is null.
     */
    fun showParkAward(info: ParkAwardEntranceInfo?) {
        val parkingBannerInnerView: View
        if (!parkingBannerProxy.isInflated) {
            val stub = parkingBannerProxy.viewStub
            // The stub is expected to be present whenever the proxy is not yet inflated; a null
            // stub throws here.
            parkingBannerInnerView = stub!!.inflate()
        } else {
            parkingBannerInnerView = parkingBannerProxy.root
        }
        // 18dp corner ripple, converted to pixels the same way as the banner's 8dp.
        parkingBannerInnerView.setBackgroundDrawable(rippleRoundedRect(null, ThemeColors.RIPPLE, (18 * getDensity() + 0.5f).toInt()))
        // The parking side settles before the null check, so a missing entry still lets readiness
        // proceed.
        parkInfoLoaded = true
        checkAndShow()
        if (info == null) {
            parkingBannerInnerView.visibility = View.GONE
            // The shared ParkingAwardState value is 0 when there is no entry and 1 when it is
            // shown.
            ParkingAwardState.parkingAwardOpened.value = 0
            return
        }
        ParkingAwardState.parkingAwardOpened.value = 1
        parkingBannerInnerView.visibility = View.VISIBLE

        val icon = parkingBannerInnerView.findViewById<ImageView>(R.id.park_award_icon)
        val content = parkingBannerInnerView.findViewById<TextView>(R.id.park_award_text)

        // Without an icon URL, or with empty content, the layout's own icon and text stay as they
        // are.
        if (info.icon != null)
            activity.imageLoaderProvider.picasso.load(info.icon).into(icon)

        if (info.content.isNotEmpty())
            content.setText(info.content)

        parkingBannerInnerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A user who is not logged in gets no navigation and no click record.
                if (!LoginGuards.ensureLoggedIn(activity.lifecycleProvider)) {
                    return
                }

                //记录埋点信息
                RidingDataUploader.uploadEmptyRecord()

                // The phone number is part of the preference key, so each account keeps its own
                // click count.
                val userName = api.login.phone

                // The first click opens the web page, later clicks open the map.
                val clickCount: PreferenceDefaultSubject<Int> = PreferenceDefaultSubject(AppPreferences.getDefaultPreferences(), "parkingBannerClickCount$userName", 1, d.g())

                // The count defaults to 1, so the first click takes the web branch and stores 2;
                // from then on value 2 is above 1 and opens the map.
                if (clickCount.value > 1) {
                    val intent = Intent(activity.lifecycleProvider.activity as Context, ParkAwardMapActivity::class.java)
                    activity.startActivity(intent)
                } else {
                    val intent = BaseWebViewActivity.createIntent("", H5UrlBuilder.instance.buildParkPrizeUrl())
                    // SINGLE_TOP avoids stacking a second copy when the web page is already on
                    // top.
                    intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
                    activity.startActivity(intent)
                    clickCount.value += 1
                }
            }
        })
    }
}
