package com.zallerex.mobikeapp.minibus.state;

/**
 * Booking states; the inline comments give each state's meaning, and nothing in this file orders
 * or groups them.
 */
public enum MiniState {

    // 预约状态
    Finished,//已完成
    Refunded,//已退款
    Refunding,//退款中
    WaitingToPay,//待支付
    WaitingToStart,//待发车
    WaitingToBoard,//待上车
    CanBoard,//可上车
    DuringTheTrip,//行程中
    ComingSoon,//即将开始
    Expired,//已过期
    PaySuccess,//支付成功
    Cancelled,//已取消
    Accident,//有事故

}
