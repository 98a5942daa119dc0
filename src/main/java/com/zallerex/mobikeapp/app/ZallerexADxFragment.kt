/*
 * Base fragment that shows the home pop-up ad and the themed map icons for a business spot. When a
 * spot is given, an AdDialog is built in onActivityCreated and driven by visibility changes. It
 * calls back on load start and event id, which are logged as model views, and calls onShowWindow
 * to open an AdxDialog web page. loadIcons loads the drop and scan icons from the bike or e-bike
 * map resources with Picasso, into targets that start the rain effect or swap the scan button's
 * views. Subclasses supply the rain through reportPageDisappear; with none, the rain steps are
 * skipped.
 */
package com.zallerex.mobikeapp.app

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.view.View
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.adx.AdxDialog
import com.zallerex.mobikeapp.adx.AdxTracker
import com.zallerex.mobikeapp.dialog.DialogShower
import com.zallerex.mobikeapp.ui.ZallerexRain
import com.zallerex.mobikeapp.util.UrlHelper
import com.zallerex.modeladx.data.BusinessType
import com.zallerex.modeladx.data.Placement
import com.zallerex.modeladx.engine.AdDialog
import com.zallerex.modeladx.http.AdxInfo
import com.zallerex.modeladx.http.MapResourceInfo
import com.squareup.picasso.BaseTarget
import com.squareup.picasso.Picasso
import zallerex.android.common.services.ServiceLocator

abstract class ZallerexADxFragment(private val spot: BusinessType?) : ZallerexLazyFragment(), AdDialog.Listener {
    private var adxInfo: AdxInfo? = null

    private var adDialog: AdDialog? = null

    /**
     * The web dialog now showing, or null. It blocks a second dialog and is cleared when the
     * dialog closes or shouldTrackPage dismisses it.
     */
    private var adxDialog: AdxDialog? = null

    override fun shouldTrackPage(): Boolean {
        // With an ad dialog open, it is dismissed and cleared, and true is returned without asking
        // the superclass.
        if (adxDialog != null) {
            adxDialog?.dismissAllowingStateLoss()
            adxDialog = null
            return true
        }
        return super.shouldTrackPage()
    }

    override fun onUserVisible(visible: Boolean) {
        // Nothing reaches the AdDialog until onActivityCreated has built it.
        if (visible) {
            adDialog?.onFirstShow()
        } else {
            adDialog?.showIfCached()
        }
    }

    override fun onPageHidden() {
        adDialog?.onHide()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no spot no AdDialog exists, so the visibility and hide callbacks above do nothing.
        spot?.let {
            adDialog = AdDialog(this, it, lifecycle)
        }
    }

    private fun showAdxDialog(adxInfo: AdxInfo) {
        // Only one ad dialog is shown at a time: a later ad is dropped, not queued, while one is
        // showing.
        if (adxDialog != null) {
            timber.log.Timber.d("ad dialog is showing")
            return
        }
        activity?.let {
            // The open-page action is reported before the link is checked, so it is sent even when
            // an empty link shows no dialog.
            AdxTracker.reportAdxSpotAction(Placement.HomeDialog, adxInfo, FrontEnd.ActionType.OPEN_PAGE, FrontEnd.PageName.MAIN_PAGE, FrontEnd.EntityType.POP_WINDOW, spot?.toBizType())
            if (adxInfo.link.isNotEmpty()) {
                // The record's event id is attached to the link by UrlHelper.withEventId before
                // the page is loaded.
                val url = UrlHelper.withEventId(adxInfo.link, adxInfo.recordInfo.eventId.toString())
                val dialog = AdxDialog.newInstance(url, object : AdxDialog.CloseListener {
                    override fun onClose() {
                        // Clearing the field on close lets the next ad be shown.
                        adxDialog = null
                    }
                })
                val paramsMap = HashMap<String, String>()
                paramsMap["action_type"] = "OPEN_PAGE"
                paramsMap["entity_type"] = "POP_WINDOW"
                paramsMap["material_id"] = adxInfo.recordInfo.eventId.toString()
                paramsMap["userid"] = ServiceLocator.Companion.get().account().userId()
                writeModelView("b_mobaidanche_RESOURCE_SYSTEM_POP_WINDOW_mv", "c_mobaidanche_MAIN_PAGE", paramsMap)
                DialogShower.show(it, dialog)
                adxDialog = dialog
            }
            timber.log.Timber.d("show dialog")
        }
    }

    override fun onShowWindow(adxInfo: AdxInfo) {
        this.adxInfo = adxInfo
        timber.log.Timber.d("show ad dialog: ${adxInfo.id}")
        showAdxDialog(adxInfo)
    }

    override fun onLoadStart() {
        AdxTracker.reportAdxSpotAction(Placement.HomeDialog, null, FrontEnd.ActionType.REQUEST, FrontEnd.PageName.MAIN_PAGE, FrontEnd.EntityType.POP_WINDOW, spot?.toBizType())
        val userId = ServiceLocator.Companion.get().account().userId()
        val paramsMap = HashMap<String, String>()
        paramsMap["action_type"] = "REQUEST"
        paramsMap["biz_type"] = spot?.label ?: ""
        paramsMap["spot_id"] = Placement.HomeDialog.code.toString()
        // An empty user id is sent as "-1".
        paramsMap["userid"] = if (userId.isEmpty()) "-1" else userId
        writeModelView("b_mobaidanche_ALL_CHANNEL_REQUEST_mv", "c_mobaidanche_MAIN_PAGE", paramsMap)
    }

    override fun onEventId(eventId: Long?) {
        val paramsMap = HashMap<String, String>()
        val userId = ServiceLocator.Companion.get().account().userId()
        paramsMap["action_type"] = "RESPONSE"
        paramsMap["biz_type"] = spot?.label ?: ""
        paramsMap["spot_id"] = Placement.HomeDialog.code.toString()
        // Null or 0 counts as no material and is sent as "none"; for example 0L gives "none" and
        // 42L gives "42".
        paramsMap["material_id"] = if (eventId != null && eventId != 0L) eventId.toString() else "none"
        paramsMap["userid"] = if (userId.isEmpty()) "-1" else userId
        writeModelView("b_mobaidanche_CHANNLE_RESPONSE_mv", "c_mobaidanche_MAIN_PAGE", paramsMap)
    }

    protected fun loadIcons(imageView: ImageView, textView: TextView, qrImage: ImageView) {
        spot?.let {
            val resMap: ArrayMap<Int, MapResourceInfo>
            // Bike uses the bike map resources; every other spot uses the e-bike ones.
            resMap = if (spot == BusinessType.Bike) {
                zallerexApp.bikeMapResources.resources
            } else {
                zallerexApp.ebikeMapResources.resources
            }

            activity?.let {
                // Icons are skipped when the activity is finishing or no resources are loaded.
                if (!it.isFinishing) {
                    if (resMap.isNotEmpty()) {
                        // The drop icon loads only when its first info has a valid ambienceIcon
                        // URL; otherwise nothing changes.
                        resMap[Placement.DropIcon.code]?.takeIf { info ->
                            info.infos.isNotEmpty() && URLUtil.isValidUrl(info.infos.first().ambienceIcon)
                        }?.run {
                            Picasso.with(activity).load(infos.first().ambienceIcon).noFade()
                                    .into(AmbienceIconTarget(resMap, this@ZallerexADxFragment, textView, imageView, qrImage))
                        }
                        // Likewise, the scan icon needs a valid unlockIcon URL on the first info;
                        // with none, the scan button keeps its current views.
                        resMap[Placement.ScanIcon.code]?.takeIf { info ->
                            info.infos.isNotEmpty() && URLUtil.isValidUrl(info.infos.first().unlockIcon)
                        }?.run {
                            Picasso.with(activity).load(infos.first().unlockIcon).noFade()
                                    .into(UnlockIconTarget(resMap, this@ZallerexADxFragment, textView, imageView, qrImage))
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // When the fragment is destroyed, the rain is finished and its drops cleared, if a
        // subclass supplies one.
        reportPageDisappear()?.let {
            it.finish()
            it.clearDrops()
        }
    }

    protected open fun reportPageDisappear(): ZallerexRain? {
        // By default there is no rain, so every rain step in this class is skipped.
        return null
    }

    private class AmbienceIconTarget(
            private val map: ArrayMap<Int, MapResourceInfo>,
            private val fragment: ZallerexADxFragment,
            private val textView: TextView,
            private val imageView: ImageView,
            private val qrImage: ImageView
    ) : BaseTarget() {
        /**
         * Reports the icon as shown, then clears the old drops; the rain starts only when a bitmap
         * arrived.
         */
        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            AdxTracker.reportMainPageAction(Placement.DropIcon.code, FrontEnd.ActionType.OPEN_PAGE, FrontEnd.EntityType.ICON)
            fragment.reportPageDisappear()?.let {
                it.clearDrops()
                bitmap?.let { b ->
                    it.addBitmap(b)
                    it.startRain()
                }
            }
        }
    }

    private class UnlockIconTarget(
            private val map: ArrayMap<Int, MapResourceInfo>,
            private val fragment: ZallerexADxFragment,
            private val textView: TextView,
            private val imageView: ImageView,
            private val qrImage: ImageView) : BaseTarget() {
        /**
         * A failed load takes the null-bitmap path, so the default text and QR views come back.
         */
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) = onBitmapLoaded(null, null)

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            if (bitmap == null) {
                textView.visibility = View.VISIBLE
                imageView.visibility = View.GONE
                qrImage.visibility = View.VISIBLE
            } else {
                AdxTracker.reportMainPageAction(Placement.ScanIcon.code, FrontEnd.ActionType.OPEN_PAGE, FrontEnd.EntityType.BUTTON)
                // The text goes INVISIBLE and keeps its space, while the QR image is GONE and the
                // icon takes its place.
                textView.visibility = View.INVISIBLE
                imageView.visibility = View.VISIBLE
                qrImage.visibility = View.GONE
                bitmap.let { b ->
                    imageView.setImageBitmap(b)
                }
            }
        }
    }
}
