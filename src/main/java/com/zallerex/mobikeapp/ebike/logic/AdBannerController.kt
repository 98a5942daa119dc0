/*
 * Shows a rounded, tappable unlock banner image once the ad source returns an entry with both an
 * image and a link. The init block styles the frame, hides it, and subscribes to the ad fetch,
 * with the subscription tied to the host's lifecycle. Each result goes to showBanner, which loads
 * the image through Picasso. Only a successful load reveals the frame and attaches the click
 * handler that opens the link.
 */
package com.zallerex.mobikeapp.ebike.logic

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.android.graphics.solidRoundedRect
import com.zallerex.infrastructure.basic.BaseFrameLayout
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ModalHost
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.engine.GeneralAdxSource
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.theme.ThemeColors
import com.squareup.picasso.BaseTarget
import com.squareup.picasso.Picasso
import com.squareup.picasso.SizeReadyCallback
import io.reactivex.functions.Consumer

/**
 * 解锁Banner
 */
class AdBannerController(private val activity: ZallerexActivity, private val provider: ModalHost, private val bannerFrame: BaseFrameLayout, private val banner: ImageView) {

	private val adBanner = GeneralAdxSource(BusinessType.Spock)

	init {
		// The corner radius is 8 dp rounded to pixels, so at density 3 it is (24 + 0.5) truncated
		// to 24 px; the ripple overlays the whole frame.
		bannerFrame.foreground = rippleRoundedRect(null, ThemeColors.TRANSLUCENT_BLACK, (8 * getDensity() + 0.5f).toInt())
		// Outline clipping needs API 21, so below that the image keeps square corners and has no
		// white rounded background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			banner.clipToOutline = true
			banner.background = solidRoundedRect(ThemeColors.WHITE, (8 * getDensity() + 0.5f).toInt())
		}
		// The frame stays hidden until an image has loaded, so a slow or empty ad fetch never
		// shows an empty box.
		bannerFrame.visibility = View.GONE
		// Only a non-null ad entry reaches showBanner; errors are logged and dropped by
		// AdBannerErrorHandler.
		provider.lifecycleProvider.beforeDestroy(adBanner.fetchGeneralInfo().doOnSubscribe(NoOpDisposableConsumer).subscribe(Consumer { adx ->
			val info = adx.toNullable()
			if (info != null) showBanner(info)
		}, AdBannerErrorHandler))
	}

	fun getBannerFrame(): BaseFrameLayout = bannerFrame

	fun showBanner(adxInfo: AdxInfo) {
		// Both fields must be non-empty: an image without a link, or a link without an image,
		// takes the hide path below.
		if (!TextUtils.isEmpty(adxInfo.unlockBannerImage) && !TextUtils.isEmpty(adxInfo.unlockBannerLink)) {
			provider.imageLoaderProvider.picasso.load(adxInfo.unlockBannerImage).into(object : BaseTarget() {
				override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
					if (bannerFrame.visibility != View.VISIBLE) {
						bannerFrame.visibility = View.VISIBLE
					}
					banner.setImageBitmap(bitmap)
					// The listener is set again on every successful load, so a click always uses
					// the link of the most recent ad.
					bannerFrame.setOnClickListener(object : View.OnClickListener {
						override fun onClick(view: View?) {
							// If the activity cannot handle the link, the user gets a deep-link
							// error toast instead.
							if (!activity.performAction(adxInfo.unlockBannerLink, ""))
								showToast(R.string.zallerex_deep_link_error)
						}

					})
				}

				// A failed load hides the frame, but any earlier bitmap stays in the ImageView.
				override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
					super.onBitmapFailed(e, errorDrawable)
					bannerFrame.visibility = View.GONE
				}

				override fun getSize(cb: SizeReadyCallback) {
					cb.onSizeReady(Int.MIN_VALUE, Int.MIN_VALUE)
				}

				// Nothing happens before loading, so a previous banner stays visible while a new
				// one loads.
				override fun onPrepareLoad(drawable: Drawable?) {}
			})
		} else {
			bannerFrame.visibility = View.GONE
			// Clearing the drawable keeps a stale ad from reappearing if the frame is made visible
			// again later.
			banner.setImageDrawable(null)
		}
	}
}
