/*
 * Runs an address search screen for picking a trip's start or end point. The chosen place goes
 * back through a listener held in the companion object rather than through an activity result.
 * Callers use a startSearch overload, which stores the listener and passes the start flag and,
 * optionally, an asset key as extras. onCreate reads those extras before the parent setup runs. A
 * picked place is handed to the listener once, and then the screen closes.
 */
package com.zallerex.mobikeapp.car.common.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.zallerex.mobikeapp.ActionSearchActivity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.model.event.PoiLocation
import com.zallerex.mobikeapp.model.utils.AppPreferences

class AddressSearchActivity : ActionSearchActivity() {

    interface SearchResultListener {
        fun onSearchResult(location: PoiLocation, address: String)
    }

    /**
     * Chooses start or end wording for the hint, and stays true unless the isStart extra says
     * otherwise.
     */
    private var isStart = true
    /**
     * Left empty, it makes getAssetKey fall back to the parent's value.
     */
    private var assetKey = ""

    companion object launcher {
        /**
         * Static, so it outlives any one activity instance; it is set just before launch and
         * cleared after one result.
         */
        private var resultListener: SearchResultListener? = null

        fun setResultListener(listener: SearchResultListener?) {
            resultListener = listener
        }

        fun startSearch(activity: Activity?, isStart: Boolean, listener: SearchResultListener) {
            if (activity != null) {
                AddressSearchActivity.setResultListener(listener)
                val intent: Intent = Intent(activity, AddressSearchActivity::class.java)
                intent.putExtra("isStart", isStart)
                intent.putExtra("isUserAction", false)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.still, 0);
            }
        }

        fun startSearch(activity: Activity?, isStart: Boolean, actionView: View, listener: SearchResultListener) {
            if (activity != null) {
                AddressSearchActivity.setResultListener(listener)
                val intent: Intent = Intent(activity, AddressSearchActivity::class.java)
                intent.putExtra("isStart", isStart)
                intent.putExtra("isUserAction", false)
                activity.startActivity(intent)
                activity.overridePendingTransition(R.anim.still, 0);
            }
        }

        /**
         * Unlike the other overloads, this one passes showNormalAdr and the asset key but does not
         * put isUserAction.
         */
        fun startSearch(activity: Activity?, isStart: Boolean, showNormalAdr: Boolean, assetKey : String, listener: SearchResultListener) {
            if (activity != null) {
                AddressSearchActivity.setResultListener(listener)
                val intent: Intent = Intent(activity, AddressSearchActivity::class.java)
                intent.putExtra("isStart", isStart);
                intent.putExtra("assetKey", assetKey)
                intent.putExtra("showNormalAdr", showNormalAdr)
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.still, 0);
            }
        }
    }


    override fun getAssetKey(): String {
        if (!TextUtils.isEmpty(assetKey)) {
            return assetKey
        }
        return super.getAssetKey()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Extras are read before super.onCreate so these fields already hold their values during
        // the parent's setup. A missing isStart extra counts as true.
        isStart = intent?.getBooleanExtra("isStart", true)!!
        intent?.apply {

            if (hasExtra("assetKey")) {
                assetKey = getStringExtra("assetKey") ?: ""
            }
        }
        super.onCreate(savedInstanceState)
        firstimagestar.setImageResource(R.drawable.address_home_selector)
        secondimagestar.setImageResource(R.drawable.address_company_selector)
        refreshFirstAddress()
        refreshSecondAddress()
    }

    override fun isAddressVisible(): Boolean {
        return this.isStart && false
    }

    override fun postEventAndFinish(poiLocation: PoiLocation?, address: String?) {
        // A null place or address still closes the screen but leaves the listener stored.
        if (poiLocation != null && address != null) {
            resultListener?.onSearchResult(poiLocation, address)
            // Cleared so a later search cannot report to a stale listener and the static field
            // does not keep it alive.
            resultListener = null
        }
        finish()
    }

    override fun getSearchHint(): String {
        return if (isStart) {
            " ${getString(R.string.ridehailing_search_start_title_hind)}"
        } else {
            " ${getString(R.string.ridehailing_search_end_title_hind)}"
        }
    }

    /**
     * 设置公司地址信息
     */
    override fun refreshSecondAddress() {
        // With a saved company address, the row shows its title and content in the first text
        // color with the icon selected. With none saved, it shows the set prompt in the second
        // color with the icon unselected.
        val secondAddress = AppPreferences.getInstance().secondAddress
        if (secondAddress != null) {
            secondcontent.text = if (TextUtils.isEmpty(secondAddress.content)) "" else secondAddress.content
            secondtitle.text = if (TextUtils.isEmpty(secondAddress.title)) "" else secondAddress.title
            secondimagestar.setSelected(true)
            secondtitle.setTextColor(Color.parseColor("#191D21"))
        } else {
            secondtitle.text = getString(R.string.ridehailing_search_job)
            secondcontent.text = getString(R.string.ridehailing_search_set)
            secondimagestar.setSelected(false)
            secondtitle.setTextColor(Color.parseColor("#999BA1"))
        }
    }

    /**
     * 设置家庭地址信息
     */
    override fun refreshFirstAddress() {
        // Same display rules as the company row, applied to the home row and its saved address.
        val firstAddress = AppPreferences.getInstance().firstAddress
        if (firstAddress != null) {
            firstcontent.text = if (TextUtils.isEmpty(firstAddress.content)) "" else firstAddress.content
            firsttitle.text = if (TextUtils.isEmpty(firstAddress.title)) "" else firstAddress.title
            firstimagestar.setSelected(true)
            firsttitle.setTextColor(Color.parseColor("#191D21"))
        } else {
            firsttitle.text = getString(R.string.ridehailing_search_home)
            firstcontent.text = getString(R.string.ridehailing_search_set)
            firstimagestar.setSelected(false)
            firsttitle.setTextColor(Color.parseColor("#999BA1"))
        }
    }


}
