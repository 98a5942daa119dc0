/*
 * Shows an ad banner inside a given view from an AdxInfo. bind decides whether the banner is
 * visible and loads the image through the activity's Picasso instance. When the bitmap arrives, it
 * reports an OPEN_PAGE action and sets a click listener that reports CLICK and opens the ad link.
 * Opening a link goes through LinkDispatcher: LinkUrlBuilder builds the intent, results are
 * observed on the main thread, only those passing IsSuccessPredicate start an activity, and
 * dispatch errors go to ErrorIgnorer. The class is a ContextWrapper around the view's context.
 */
package com.zallerex.mobikeapp.mocar.ui.parking

import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.zallerex.android.getDensity
import com.zallerex.android.graphics.rippleRoundedRect
import com.zallerex.common.proto.FrontEnd
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.linkdispatch.LinkDispatcher
import com.zallerex.mobikeapp.util.ConfigManager
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.engine.imageUrl
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.rxjava.observeMain
import com.zallerex.theme.ThemeColors
import com.squareup.picasso.BaseTarget
import com.squareup.picasso.Picasso
import com.squareup.picasso.SizeReadyCallback
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import zallerex.android.common.services.ServiceLocator

/**
 * ui must contain an ImageView with id banner; actvity supplies the Picasso instance and starts
 * the activity for the link.
 */
class AdBanner(val ui: View, var actvity: ZallerexActivity): ContextWrapper(ui.context) {

    fun bind(adxInfo: AdxInfo) {
        val url = adxInfo.imageUrl()
        // The view is hidden here only when both the image URL and the link are missing; if either
        // is present it is made visible, though the image check below can still hide it.
        if (url.isNullOrBlank() &&
                adxInfo.link.isNullOrEmpty()) { // 图片和link都为空不显示
            ui.visibility = View.GONE
            return
        } else {
            ui.visibility = View.VISIBLE
        }
        // The corner radius is 18 dp converted to pixels and rounded to the nearest whole number:
        // at density 2.75 that is 18*2.75+0.5 = 50.0, so 50 px.
        ui.setBackgroundDrawable(rippleRoundedRect(null, ThemeColors.TRANSLUCENT_BLACK,
                radius = (18 * getDensity() + 0.5f).toInt()))

        if (!TextUtils.isEmpty(adxInfo.imageUrl())) {
            actvity.picasso.load(adxInfo.imageUrl()).into(object : BaseTarget() {
                override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                    // The banner image is shown again in case an earlier state left it GONE.
                    if (ui.findViewById<ImageView>(R.id.banner).visibility == View.GONE) {
                        ui.findViewById<ImageView>(R.id.banner).visibility = View.VISIBLE
                    }
                    // The impression is reported only after a successful load, so an image that
                    // fails to load is never counted as shown.
                    AdxTracker.reportAdxSpotAction(
                            Placement.Banner,
                            adxInfo,
                            FrontEnd.ActionType.OPEN_PAGE,
                            FrontEnd.PageName.MAIN_PAGE,
                            FrontEnd.EntityType.BANNER,
                            FrontEnd.BizType.MOCAR
                    )
                    ui.findViewById<ImageView>(R.id.banner).setImageBitmap(bitmap)
                    // The click listener is set only once the bitmap has arrived, so the banner
                    // does not react to clicks from this bind while the image is loading.
                    ui.findViewById<ImageView>(R.id.banner).setOnClickListener {
                        AdxTracker.reportAdxSpotAction(
                                Placement.Banner,
                                adxInfo,
                                FrontEnd.ActionType.CLICK,
                                FrontEnd.PageName.MAIN_PAGE,
                                FrontEnd.EntityType.BANNER,
                                FrontEnd.BizType.MOCAR
                        )
                        // A null link reaches the dispatcher as an empty string.
                        openDeepLink(adxInfo.link?: "")
                    }
                }

                override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
                    super.onBitmapFailed(e, errorDrawable)
                    // On failure the whole banner view is hidden, not just the image.
                    ui.visibility = View.GONE
                }

                override fun onPrepareLoad(placeHolderDrawable: Drawable?) {

                }

                // load the image in its original size
                override fun getSize(cb: SizeReadyCallback) {
                    cb.onSizeReady(Int.MIN_VALUE, Int.MIN_VALUE)
                }
            })
        } else {
            // This branch runs when a link exists but no image does. The banner is hidden and any
            // earlier bitmap is cleared, so an old image does not reappear later.
            ui.visibility = View.GONE
            ui.findViewById<ImageView>(R.id.banner).setImageDrawable(null)
        }
    }

    private fun openDeepLink(url: String) {
        // buildIntent is passed as the factory that turns the link path and a title into an
        // Intent.
        LinkDispatcher.dispatch(url, intentFactory = LinkUrlBuilder::buildIntent)
                .observeMain()
                .filter(IsSuccessPredicate)
                .subscribe(Consumer {
                            // startActivity can throw, for example when no activity handles the
                            // intent; in that case a toast is shown instead of letting the
                            // exception propagate.
                            try {
                                val intent = it.intent
                                // A successful result that carries no intent does nothing.
                                intent?.let {
                                    actvity.startActivity(intent)
                                }
                            } catch (e: Exception) {
                                showToast(R.string.zallerex_deep_link_error)
                            }
                        }, ErrorIgnorer)
    }

    /**
     * Only results with code 0 reach the subscriber; results with any other code are dropped
     * without notice.
     */
    private object IsSuccessPredicate: Predicate<LinkDispatcher.LinkDisposeResult> {
        override fun test(t: LinkDispatcher.LinkDisposeResult): Boolean {
            return t.code == 0
        }

    }

    private object LinkUrlBuilder {
        fun buildIntent(path: String, title: String): Intent {
            val uri = Uri.parse(path)
            var location = path
            // A language segment is added only when the host ends with zallerex.com or zallerex.io
            // and the path ends with '/'. For example, a path ending in '/help/' with language
            // 'en' becomes '/help/en/'.
            if (uri.host.endsWith("zallerex.com") || uri.host.endsWith("zallerex.io")) {
                if (path.endsWith("/")) {
                    location = path + (ConfigManager.instance.language +
                            "/")
                }
            }
            // userid is always appended, joined with '&' if the location already has a '?' and
            // with '?' otherwise. A missing user id gives an empty value, as in 'userid='.
            val sb = StringBuilder(location).append(if (location.contains("?")) "&" else "?").append("userid").append("=").append(ServiceLocator.instance.authProvider.userId.orEmpty())
            return ServiceLocator.instance.routeProvider.buildIntent(sb.toString(), title, false)
        }
    }

    private object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            // errors while dispatching the link are ignored
        }

    }

}
