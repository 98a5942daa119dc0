/*
 * Inflates a prize card on the home screen on first use and fills it in one of three variants: a
 * treasure prize, a red packet or a riding banner. Each show method first calls
 * ensureBindingInflated, which inflates and styles the stub once and pushes true to a visibility
 * subject; hidePrize pushes false. All three variants hand their content to the shared static
 * bindPrizeView, which sets visibility, padding and margins. showPrize binds through a Single
 * delivered on the main thread and disposes the previous subscription first. A riding-cell
 * subscription clears the icon whenever the state is neither enter nor update.
 */
package com.zallerex.mobikeapp.ui.home

import android.databinding.ViewStubProxy
import android.graphics.drawable.NinePatchDrawable
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import com.zallerex.android.getDensity
import com.zallerex.android.getAppResources
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.common.proto.FrontEnd
import com.zallerex.glide.SizeTransform
import com.zallerex.infrastructure.basic.BaseLinearLayout
import com.zallerex.infrastructure.basic.setFontFamily
import com.zallerex.infrastructure.theme.ThemeColors
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.mobikeapp.data.UnlockTreasurePrizeInfo
import com.zallerex.mobikeapp.databinding.HomePrizeInfoBinding
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.ui.i18ncopy.formatCurrency
import com.zallerex.mobikeapp.ui.splash.SplashConfigProvider
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.rxjava.observeMainSingle
import com.zallerex.theme.ThemePalette
import com.squareup.picasso.RequestCreator
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

class PrizeCardView(private val activity: ModalHost,
                    model: HomeStateController,
                    val parent: View,
                    private val proxy: ViewStubProxy) : SplashConfigProvider {

    init {
        // Drop the loaded icon once the status state is neither entered nor updated
        model.ridingCell.changes().subscribe { if (!it.isEnter && !it.isUpdate) clearIcon() }
    }

    /**
     * Stays null until the stub is first inflated, and only ensureBindingInflated sets it. Before
     * that, every bind through it does nothing because of the null checks.
     */
    var binding: HomePrizeInfoBinding? = null
        private set

    /**
     * Holds the pending showPrize subscription. It is disposed before each new one, so an older
     * prize cannot bind over a newer one.
     */
    private var disposable: Disposable? = null

    /**
     * Inflates and styles at most once, guarded by proxy.isInflated. The 8dp ripple radius rounds
     * to pixels, so density 3 gives 8*3+0.5=24.5, which becomes 24. Visibility true is emitted on
     * every call, even when the card is already inflated.
     */
    private fun ensureBindingInflated() {
        if (!proxy.isInflated) {
            proxy.viewStub?.inflate()
            binding = proxy.binding as HomePrizeInfoBinding
            (binding?.root as BaseLinearLayout).outsideBackground = getAppResources().getDrawable(R.drawable.common_shadow_rect_r8_dy7_blur14_alpha15)!! as NinePatchDrawable
            (binding?.root as BaseLinearLayout).setBackgroundDrawable(rippleRoundedRect(null, ThemePalette.TRANSLUCENT_BLACK, (8 * getDensity() + 0.5f).toInt()))
        }
        visibleSubject.onNext(true)
    }

    /**
     * Starts as false, so a new subscriber at once receives the latest shown or hidden state.
     */
    private val visibleSubject = BehaviorSubject.createDefault(false)
    /**
     * Returns the subject itself rather than a read-only stream, so callers can also push values.
     */
    fun getVisibleSubject(): BehaviorSubject<Boolean> = visibleSubject

    private fun clearIcon() {
        binding?.treasureConditionIcon?.setImageDrawable(null)
    }

    /**
     * Only emits false and leaves the views untouched; subscribers to the subject must do the
     * hiding.
     */
    fun hidePrize() {
        visibleSubject.onNext(false)
    }

    fun showPrize(prize: UnlockTreasurePrizeInfo) {
        ensureBindingInflated()
        // Falls back when there is no current config. The value is captured here and later used by
        // the detail click.
        val treasureActivityId = currentConfig?.treasureActivityId ?: ""
        val icon: RequestCreator?
        val title: String?
        val subtitle: String?
        val dataUrl: String?
        if (prize.type == 1) {
            // Type 1 is treated as cash: the amount is formatted in the current region's currency
            // and the fixed cash-packet drawable is used. Every other type takes its title from
            // the sticker name, else the coupon name, and loads a remote icon.
            val money = formatCurrency(ApiManager.getInstance().regionStore.current().currency, prize.cash)
            title = getAppResources().getString(R.string.zallerex_home_unlock_treasure_prize_cash_title, money)!!
            icon = activity.imageLoaderProvider.safePicasso?.load(R.drawable.home_prize_icon_cash_packet)
            subtitle = prize.subTitle
            dataUrl = prize.detailUrl
        } else {
            // If both names are null, the title is null and bindPrizeView hides the title view.
            title = (prize.stickerName ?: prize.couponName)
            icon = activity.imageLoaderProvider.safePicasso?.load(prize.icon)
            subtitle = prize.subTitle
            dataUrl = prize.detailUrl
        }
        // bindPrizeView sets this visibility again, making it GONE when icon is null, because
        // safePicasso returned null.
        binding?.treasureConditionIcon?.visibility = View.VISIBLE
        disposable?.dispose()
        // Single.just with observeMainSingle delivers on the main thread. The binding is read
        // again inside the callback and checked for null before use.
        disposable = Single.just(PrizeInfo(icon, title, subtitle, dataUrl)).observeMainSingle().subscribe { prizeInfo ->
            val b = binding
            if (b != null) {
                val detailUrl = prize.detailUrl
                // A listener is attached only when detailUrl is non-empty. Passing null instead
                // removes the root click and hides the arrow.
                bindPrizeView(b, prizeInfo.icon, prizeInfo.title, prizeInfo.subTitle, if (detailUrl == null || detailUrl.isEmpty()) null else View.OnClickListener {
                    trackPrizeEvent(prize)
                    val url = prize.detailUrl
                    // Opens the page only for an http or https URL; any other value makes the
                    // click only report the event.
                    if (url.isNullOrEmpty().not() && URLUtil.isNetworkUrl(prize.detailUrl)) {
                        val dataUrl1 = prize.detailUrl
                        activity.startActivity(BaseWebViewActivity.createIntent(null, H5UrlBuilder.buildActivityUrl(treasureActivityId, dataUrl1 ?: "")))
                    }
                }
                )
            }
        }
    }

    /**
     * Copies the record info into the ad-extension map, turning numeric fields into strings, and
     * reports it as a pop-window event on the scan page.
     */
    private fun trackPrizeEvent(info: UnlockTreasurePrizeInfo) {
        val params = hashMapOf<String, String?>()
        info.recordInfo.let {
            params["eventId"] = it.eventId.toString()
            params["docName"] = it.docName
            params["docType"] = it.docType
            params["keyWord"] = it.keyWord
            params["resourceUsage"] = it.resourceUsage.toString()
            params["priorityLevel"] = it.priorityLevel.toString()
        }
        EventReporter.trackPageEvent("11", FrontEnd.PageName.SCAN_PAGE, enType = FrontEnd.EntityType.POP_WINDOW, biz = FrontEnd.BizType.BIKE, adExtension = params)
    }

    fun showRedPacket() {
        ensureBindingInflated()
        // Both values default to 0 when the config or its red packet is missing. The Long riding
        // time is passed to the format as an Int.
        val minRidingTime = currentConfig?.redPacket?.minRidingTime ?: 0L
        val maxMoney = currentConfig?.redPacket?.maxMoney ?: 0
        // Html.fromHtml lets the string resource carry markup. The result goes in as the subtitle
        // with a null title, so only the description line shows.
        val title = Html.fromHtml(getAppResources().getString(R.string.zallerex_parking_award_redpacket_title, 0, minRidingTime.toInt(), maxMoney)!!)
        val icon = activity.imageLoaderProvider.safePicasso?.load(R.drawable.home_prize_icon_cash_packet)
        bindPrizeView(binding, icon, null, title, View.OnClickListener {
            activity.startActivity(BaseWebViewActivity.createIntent("", H5UrlBuilder.buildPocketShareUrl()))
        }
        )
    }


    fun showRidingBanner() {
        ensureBindingInflated()
        val title = getAppResources().getString(R.string.zallerex_parking_award_riding_bannner_title)!!
        val text = Html.fromHtml(title)
        // Uses picasso directly rather than safePicasso, so the icon is always loaded and shown.
        val icon = activity.imageLoaderProvider.picasso.load(R.drawable.parking_normal_bike_prize)
        bindPrizeView(binding, icon, null, text, View.OnClickListener {
            val baseWebViewActivity = BaseWebViewActivity.createIntent("", H5UrlBuilder.buildParkPrizeUrl())
            activity.startActivity(baseWebViewActivity)
        })
    }

    /**
     * Judged by the parent's alpha being exactly 1f, not by visibleSubject, so a card that is
     * partly faded counts as not visible.
     */
    fun isVisible() : Boolean {
        return parent.alpha == 1f
    }

    data class PrizeInfo(val icon: RequestCreator?, val title: String?, val subTitle: String?, val detailUrl: String?)

    companion object {

        /**
         * Static so it works with any HomePrizeInfoBinding; a null binding does nothing. Font,
         * colors and compound drawables are reset on each call because the same view is reused
         * across variants.
         */
        fun bindPrizeView(binding: HomePrizeInfoBinding?, icon: RequestCreator?, title: CharSequence?, subTitle: CharSequence?, onArrowClick: View.OnClickListener?) {
            binding?.let {
                val text = it.description
                setFontFamily(text, null)
                it.commonTitle.setTextColor(ThemeColors.black)
                it.description.setTextColor(ThemeColors.grey2)
                it.description.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
                if (title == null) {
                    it.commonTitle.visibility = View.GONE
                } else {
                    it.commonTitle.visibility = View.VISIBLE
                    it.commonTitle.text = title
                }
                if (icon == null) {
                    it.icon.visibility = View.GONE
                    // Without an icon, the text gets 16dp side padding; at density 2 that is 32.5,
                    // which becomes 32 px.
                    it.commonTitle.setPadding((16 * getDensity() + 0.5f).toInt(), 0, (16 * getDensity() + 0.5f).toInt(), 0)
                    it.description.setPadding((16 * getDensity() + 0.5f).toInt(), 0, (16 * getDensity() + 0.5f).toInt(), 0)
                } else {
                    it.commonTitle.setPadding(0, 0, 0, 0)
                    it.description.setPadding(0, 0, 0, 0)
                    it.icon.visibility = View.VISIBLE
                    val iconWidth = it.icon.layoutParams.width
                    val iconHeight = it.icon.layoutParams.height
                    // Resizes the image to the ImageView's laid-out width and height before
                    // loading it.
                    icon.transform(SizeTransform(iconWidth, iconHeight)).into(it.icon)
                }
                if (subTitle == null) {
                    it.description.visibility = View.GONE
                    // With no subtitle the title's bottom margin is 0. With a subtitle it is 6dp,
                    // so density 3 gives 18.5, which becomes 18 px.
                    val bottomMargin = (0 * getDensity() + 0.5f).toInt()
                    (it.commonTitle.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = bottomMargin
                } else {
                    it.description.visibility = View.VISIBLE
                    it.description.text = subTitle
                    val bottomMargin = (6 * getDensity() + 0.5f).toInt()
                    (it.commonTitle.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = bottomMargin
                }
                it.root.setOnClickListener(onArrowClick)
                // INVISIBLE rather than GONE keeps the arrow's space, so the text width does not
                // change between variants.
                it.rightArrow.visibility = if (onArrowClick == null) View.INVISIBLE else View.VISIBLE
            }

        }
    }
}
