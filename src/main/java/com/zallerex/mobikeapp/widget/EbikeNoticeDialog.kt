/*
 * Builds two card contents for this CardDialog subclass: an unlock-outside-city-area notice with a
 * fee taken from the operation config, and a not-supported notice. The builders only return a
 * CardItem, which the caller passes to bindItem. Each item's single black button dismisses this
 * dialog and then forwards the click.
 */
package com.zallerex.mobikeapp.widget

import android.content.Context
import android.view.View
import com.zallerex.android.getAppResources
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.data.BikeType
import com.zallerex.mobikeapp.data.CurrencyEnum
import com.zallerex.mobikeapp.ui.i18ncopy.formatWithoutSymbolAndSuffix

class EbikeNoticeDialog(context: Context) : CardDialog(context) {
    fun buildOutOfCityTip(listener: View.OnClickListener): CardDialog.CardItem {
        // Throws if the operation config is not loaded yet, because getValue's result is asserted
        // non-null.
        val config = ApiManager.instance.operationConfigApi.getValue()!!
        val bikeConfig = config.bike(BikeType.SPOCK)
        val text = getAppResources().getString(R.string.zallerex_ebike_unlock_out_of_city_area_again, formatWithoutSymbolAndSuffix(CurrencyEnum.RMB, bikeConfig.operationFee.toLong()))
        val item = CardDialog.CardItem("", text, R.drawable.ebike_unlock_for_city_area_fee)
        item.blackButton = CardDialog.BtnAction(getAppResources().getString(R.string.zallerex_got_it), action = object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                listener.onClick(v)
            }
        })
        return item
    }

    fun buildNotSupportTip(listener: View.OnClickListener): CardDialog.CardItem {
        // This item has only a title and a black button. Having no image, bindItem leaves the
        // image switcher showing its previous picture.
        val item = CardDialog.CardItem(getAppResources().getString(R.string.zallerex_ebike_not_support), "")
        item.blackButton = CardDialog.BtnAction(getAppResources().getString(R.string.zallerex_got_it), action = object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                listener.onClick(v)
            }
        })
        return item
    }
}
