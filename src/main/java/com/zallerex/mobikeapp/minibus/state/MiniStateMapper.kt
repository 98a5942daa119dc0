/*
 * Translates the integer status codes listed above into MiniState values, and MiniState values
 * into localized titles read through AppContext. The two functions chain: the state that fromCode
 * returns is the input that getStatusName takes.
 */
package com.zallerex.mobikeapp.minibus.state

import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.R

/**
 * 活动状态码
 *
 * 1 未开售
 * 2 已结束
 * 3 已退款
 * 4 退款中
 * 5 未支付
 * 6 未上车
 * 7 行程中
 * 8 活动未开始
 * 9 活动已结束
 * 10 可上车
 * 11 支付成功
 * 12 已取消
 * -100 产品状态错误，请联系客服
 *
 */
object MiniStateMapper {

    /**
     * Codes 1 to 12 map one-to-one onto their own states. -100 and every unlisted value, such as 0
     * or 13, all map to Accident, so after mapping an unknown code looks the same as the explicit
     * error code.
     */
    fun fromCode(code: Int): MiniState {
        return when (code) {
            -100 -> MiniState.Accident
            1 -> MiniState.WaitingToStart
            2 -> MiniState.Finished
            3 -> MiniState.Refunded
            4 -> MiniState.Refunding
            5 -> MiniState.WaitingToPay
            6 -> MiniState.WaitingToBoard
            7 -> MiniState.DuringTheTrip
            8 -> MiniState.ComingSoon
            9 -> MiniState.Expired
            10 -> MiniState.CanBoard
            11 -> MiniState.PaySuccess
            12 -> MiniState.Cancelled
            else -> MiniState.Accident // error
        }
    }

    /**
     * Accident and the else branch share the trip title. States without a branch of their own,
     * DuringTheTrip and PaySuccess, therefore also show that title.
     */
    fun getStatusName(state: MiniState): String {
        return when (state) {
            MiniState.Accident -> AppContext.get().getString(R.string.mini_bus_detail_title_trip)
            MiniState.WaitingToStart -> AppContext.get().getString(R.string.mini_bus_detail_title_waitingtostart)
            MiniState.Finished -> AppContext.get().getString(R.string.mini_bus_detail_title_finished)
            MiniState.Refunded -> AppContext.get().getString(R.string.mini_bus_detail_title_refunded)
            MiniState.Refunding -> AppContext.get().getString(R.string.mini_bus_detail_title_refunding)
            MiniState.WaitingToPay -> AppContext.get().getString(R.string.mini_bus_detail_title_waitingtopay)
            MiniState.ComingSoon -> AppContext.get().getString(R.string.mini_bus_detail_title_comingsoon)
            MiniState.WaitingToBoard -> AppContext.get().getString(R.string.mini_bus_detail_title_waitingtoboard)
            MiniState.Expired -> AppContext.get().getString(R.string.mini_bus_detail_title_expired)
            MiniState.CanBoard -> AppContext.get().getString(R.string.mini_bus_detail_title_canBoard)
            MiniState.Cancelled -> AppContext.get().getString(R.string.mini_bus_detail_cancel)
            else -> AppContext.get().getString(R.string.mini_bus_detail_title_trip)
        }
    }
}
