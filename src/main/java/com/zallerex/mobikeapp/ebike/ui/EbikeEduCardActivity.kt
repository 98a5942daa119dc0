/*
 * Shows a full-screen guide before e-bike use, with content chosen from the UnlockInfo handed to
 * the companion start. The start method stores the caller's action listener in a companion field
 * and puts UnlockInfo in the intent; onCreate reads that extra back into the companion unlockInfo,
 * then fills the price line and button. The confirm button reports onConfirm and the back paths
 * report onDismiss, each clearing the shared listener before finishing. trackingParams is filled
 * during setup and sent with the page view and with both button events.
 */
package com.zallerex.mobikeapp.ebike.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zallerex.android.getAppResources
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.SpockRepositoryHolder
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.data.UnlockInfo
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.exp.ExpFeatures
import com.zallerex.mobikeapp.ui.ZallerexButton
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithOptions
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder

class EbikeEduCardActivity : ZallerexActivity() {
    interface EduCardActionListener {
        fun onConfirm()
        fun onDismiss()
    }

    /**
     * Filled in setupViews with user_type and, for new users, test_group before any event is sent.
     */
    private val trackingParams = mutableMapOf<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ebike_edu_card)
        setupViews()
    }

    private fun setupViews() {
        val defaultTitle = getAppResources().getString(R.string.zallerex_ebike_how_to_use_it)!!
        title = defaultTitle
        // The type check leaves unlockInfo unchanged when the extra is missing or of another type;
        // since it lives in the companion, a value from an earlier launch then stays in use.
        if (intent.getSerializableExtra("unlockInfo") is UnlockInfo) {
            unlockInfo = intent.getSerializableExtra("unlockInfo") as UnlockInfo
        }
        val repository = SpockRepositoryHolder.getInstance().a()
        val eggDesc = unlockInfo?.eggDescription
        // The new-user path needs isShowEgg to be exactly 1 and eggDescription to have text; a
        // null unlockInfo makes the comparison false and falls to the old-user path.
        if (unlockInfo?.isShowEgg == 1 && !eggDesc.isNullOrEmpty()) {
            //新用户优惠
            trackingParams["user_type"] = "new"
            //新用户隐藏骑行价格显示
            findViewById<TextView>(R.id.tv_riding_price).visibility = View.GONE
            findViewById<View>(R.id.line).visibility = View.GONE
            // The flag picks the test_group value; only group B also shows the coupon bubble
            // image.
            if (ExpFeatures.isOpenEduCardBubble) {
                //实验气泡背景显示
                findViewById<ImageView>(R.id.iv_coupon_bubble).visibility = View.VISIBLE
                trackingParams["test_group"] = "B"
            } else {
                trackingParams["test_group"] = "A"
            }
            findViewById<ZallerexButton>(R.id.btn_to_user).text = unlockInfo?.eggDescription
        } else {
            trackingParams["user_type"] = "old"
            // The city config startPrice is formatted with one decimal place and no unit, then
            // placed into the riding price tips string.
            findViewById<TextView>(R.id.tv_riding_price).text = getAppResources().getString(R.string.zallerex_ebike_riding_price_tips,
                    formatWithOptions(repository.spockCityConfigV2.startPrice.toLong(), includeUnit = false, decimal = 1))!!
            findViewById<ZallerexButton>(R.id.btn_to_user).text = getAppResources().getString(R.string.zallerex_ebike_start_use)!!
        }
        // Sent after both branches have filled trackingParams, so the page view carries the final
        // user type and group.
        EventReporter.trackPage(FrontEnd.PageName.SPOCK_TEACHING_PAGE, bizType = FrontEnd.BizType.SPOCK,
                pageType = FrontEnd.PageType.FULL_PAGE, pageId = "SPOCK_TEACHING",
                extras = trackingParams)

        // On the new-user path this view is GONE, so the price rules page can only be opened by
        // old users.
        findViewById<TextView>(R.id.tv_riding_price).setOnClickListener {
            activity.startActivity(BaseWebViewActivity.createIntent(
                    title = "",
                    url = H5UrlBuilder.buildSpockPriceRuleUrl()
            ))
        }
        findViewById<ZallerexButton>(R.id.btn_to_user).setOnClickListener {
            EventReporter.trackPageEvent("START_BUTTON", FrontEnd.PageName.SPOCK_TEACHING_PAGE, FrontEnd.PageType.FULL_PAGE,
                    pageExtras = trackingParams, entityType = FrontEnd.EntityType.BUTTON, bizType = FrontEnd.BizType.SPOCK,
                    pageId = "SPOCK_TEACHING")
            // Clearing the shared listener right after calling it gives the caller at most one
            // callback through this path.
            eduCardActionListener?.onConfirm()
            eduCardActionListener = null
            finish()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar home button reports its own event, then goes through onBackPressed so
            // the caller also gets onDismiss.
            EventReporter.trackPageEvent("RETURN_LAST_PAGE_BUTTON", FrontEnd.PageName.SPOCK_TEACHING_PAGE, FrontEnd.PageType.FULL_PAGE,
                    pageExtras = trackingParams, entityType = FrontEnd.EntityType.BUTTON, bizType = FrontEnd.BizType.SPOCK,
                    pageId = "SPOCK_TEACHING")
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onBackPressed() {
        eduCardActionListener?.onDismiss()
        eduCardActionListener = null
        finish()
        super.onBackPressed()
    }

    companion object {
        /**
         * Shared by every instance of this activity; each call to start overwrites it.
         */
        var eduCardActionListener: EduCardActionListener? = null
        private var unlockInfo: UnlockInfo? = null

        /**
         * Does nothing when context is null, leaving any earlier listener in place.
         */
        fun start(context: Context?, unlockInfo: UnlockInfo, clickListener: EduCardActionListener) {
            context?.let {
                eduCardActionListener = clickListener
                val intent = Intent(it, EbikeEduCardActivity::class.java)
                intent.putExtra("unlockInfo", unlockInfo)
                it.startActivity(intent)
            }
        }
    }
}
