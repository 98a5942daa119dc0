/*
 * Describes one payment entry of a trip bill, filled by Gson from each @SerializedName key, and
 * turns its channel id into display text through describeChannel, which needs a Context to read
 * string resources.
 */
package com.zallerex.mobikeapp.car.api.response

import android.content.Context
import com.google.gson.annotations.SerializedName
import com.zallerex.mobikeapp.R

data class TripDetailPaymentPoItem(
        @SerializedName("channelName")
        var channelName: String? = null,

        @SerializedName("channelId")
        var channelId: Int? = null,
        @SerializedName("fee")
        var fee: Int? = null,
        @SerializedName("discount")
        var discount: Int? = null
) {

    /**
     * Ids 1, 2, 101 and 102 each map to a fixed string resource; any other id, null included,
     * returns the server-sent channelName, which may itself be null.
     */
    fun describeChannel(ctx: Context): String? {
        return when(channelId) {
            1 -> ctx.getString(R.string.ridehailing_inprogress_end_paychannel_alipay)
            2 -> ctx.getString(R.string.ridehailing_inprogress_end_paychannel_wx)
            101-> ctx.getString(R.string.ridehailing_inprogress_end_paychannel_wallet)
            102-> ctx.getString(R.string.ridehailing_inprogress_end_paychannel_redpackage)
            else -> channelName
        }
    }

}
