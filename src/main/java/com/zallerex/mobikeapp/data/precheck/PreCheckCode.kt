/*
 * Holds the integer error codes for the unlock pre-check flow, plus one helper that reports unlock
 * API failures. The codes fall into numeric blocks: 101xxx for permissions, connectivity, the bike
 * protocol and scanning; 102xxx for login, account, order, location and dispatch checks; 103xxx
 * for bike and bike-order state; 104xxx for account and server order errors. Every code is a plain
 * `val` on a singleton object, so callers compare numbers against these fields. The helper turns
 * an `ApiCodeException` into a `SnifferData` record and passes it to `SnifferReporter`.
 */
package com.zallerex.mobikeapp.data.precheck

import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.event.SnifferData
import com.zallerex.mobikeapp.event.SnifferReporter
import com.zallerex.mobikeapp.net.common.ApiCodeException

/**
 * 开锁专用定义的错误码
 */
object PreCheckCode {

    //定位权限没有打开
    val UNLOCK_ERROR_CODE_LocationAllow = 101001
    //网络权限没有打开
    val UNLOCK_ERROR_CODE_NetWorkAllow = 101000
    //摄像头权限
    val UNLOCK_ERROR_CODE_CameraAllow = 101002
    //网络没有连接
    val UNLOCK_ERROR_CODE_NetWorkIsNotEnabled = 101003
    //单车协议版本
    val UNLOCK_ERROR_CODE_Protocol = 101005
    //定位服务没有打开
    val UNLOCK_ERROR_CODE_LocationNotEnabled = 101006
    //蓝牙没有打开
    val UNLOCK_ERROR_CODE_Bluetooth = 101007
    //通用弹窗
    val UNLOCK_ERROR_CODE_CommonError = 101900

    //二维码解析失败
    val UNLOCK_ERROR_CODE_QRCodeError = 101100

    //扫码过快
    val UNLOCK_ERROR_CODE_RepeatScan = 101200

    //未登录
    val UNLOCK_ERROR_CODE_UnLogin = 102000
    //用户基本信息获取失败
    val UNLOCK_ERROR_CODE_GetUserInfoError = 102001
    //身份未认证
    val UNLOCK_ERROR_CODE_NotIdentified = 102002
    //未缴纳保证金
    val UNLOCK_ERROR_CODE_NotOB = 102003
    /**
     * This code and the next have no label. They sit in the 1020xx user-check block, between the
     * unpaid-deposit and low-credit codes.
     */
    val UNLOCK_ERROR_CODE_ControlSZFH = 102004
    val UNLOCK_ERROR_CODE_ControlQNC = 102005
    //信用分过低
    val UNLOCK_ERROR_CODE_ControlLowCredit = 102006
    //政府黑名单
    val UNLOCK_ERROR_CODE_ControlGovernmentBlacklist = 102007
    //版本过旧
    val UNLOCK_ERROR_CODE_LowVersion = 102008
    //身份识别失败
    val UNLOCK_ERROR_CODE_IdentifyFailed = 102011

    //有未支付订单
    val UNLOCK_ERROR_CODE_OrderWaitPay = 102100

    //有未使用红包
    val UNLOCK_ERROR_CODE_RedPackageUnUseAlert = 102101
    //有可用红包
    val UNLOCK_ERROR_CODE_RedpackageAlert = 102101

    //获取地理位置信息失败
    val UNLOCK_ERROR_CODE_GetLocationError = 102200
    //获取城市码失败
    val UNLOCK_ERROR_CODE_CityLocationUnlock = 102201
    //强制调度 没有次数
    val UNLOCK_ERROR_CODE_ForcedMigrationNoCount = 102203
    //强制调度 有次数
    val UNLOCK_ERROR_CODE_ForcedMigrationHasCount = 102202

    //设备蓝牙没有打开
    val UNLOCK_ERROR_CODE_ForcedBluetooth = 102204
    //体验车外面操作流程
    val UNLOCK_ERROR_CODE_TakeFiveMoneyLockOutOperation = 102206
    //骑行车外面操作流程
    val UNLOCK_ERROR_CODE_LockBikeOutOperation = 102207
    //体验车里面操作流程
    val UNLOCK_ERROR_CODE_TakeFiveMoneyLockInOperation = 102308
    //骑行车里面操作流程
    val UNLOCK_ERROR_CODE_LockBikeInOperation = 102309
    //体验车禁区弹窗
    val UNLOCK_ERROR_CODE_TakeFiveMoneyLockInForbidArea = 102310
    //骑行车禁停区
    val UNLOCK_ERROR_CODE_LockInForbidArea = 102311
    //正在骑行中，无法开锁
    val UNLOCK_ERROR_CODE_RideInOperation = 102205

    //无法解锁当前车辆，因为有其他车在骑行中
    val UNLOCK_ERROR_CODE_UnlockCurrentBikeInRiding = 102500
    //无法解锁该车辆，因为您有其他车辆正在骑行中
    val UNLOCK_ERROR_CODE_UnlockOtherBikeInRiding = 102501
    //强制收费中
    val UNLOCK_ERROR_CODE_InForcedFeeing = 102502

    // 涨价弹窗
    val UNLOCK_ERROR_CODE_RaiseInPrice = 102400

    //渠道弹框
    val UNLOCK_ERROR_CODE_Channel = 102401

    //用户未登录
    val UNLOCK_ERROR_CODE_GetUserUnLogin = 104100
    //账号状态不对
    val UNLOCK_ERROR_CODE_AccountInDanger = 104200
    //服务器异常
    val UNLOCK_ERROR_CODE_ServerInError = 104201
    //未知订单错误
    val UNLOCK_ERROR_CODE_UnknownOrderError = 104900


    //单车状态
    //请先确认车锁成功
    val UNLOCK_ERROR_CODE_JumpToConfirmBikeUnlock = 103000
    //请先确认车锁成功
    val UNLOCK_ERROR_CODE_JumpToConfirmSpockUnlock = 103001
    //检查蓝牙有没有打开
    val UNLOCK_ERROR_CODE_CheckBluetoothIsOpen = 103002
    /**
     * This code has no label. It sits in the 1030xx bike-state block, after the Bluetooth check
     * and before the bad-bike code.
     */
    val UNLOCK_ERROR_CODE_MeiTuanBike = 103003
    //坏车
    val UNLOCK_ERROR_CODE_BadBike = 103004
    //低电单车不能开锁
    val UNLOCK_ERROR_CODE_LowBatteryBike = 103005
    //无运营状态单车
    val UNLOCK_ERROR_CODE_UnRuningBike = 103006
    //停用车辆
    val UNLOCK_ERROR_CODE_ParkBike = 103007
    //无法识别二维码
    val UNLOCK_ERROR_CODE_UnknownQRCode = 103008
    //OTA升级中不允许开锁
    val UNLOCK_ERROR_CODE_OTABike = 103009
    //单车订单状态
    //锁中状态下 无法开锁
    val UNLOCK_ERROR_CODE_BikeInLocking = 103301
    //订单在预约状态下,不能开锁
    val UNLOCK_ERROR_CODE_BikeInBooking = 103300
    //单车已被别人开锁 无法开锁
    val UNLOCK_ERROR_CODE_OtherPersonUnlockBike = 103302
    //正在骑行中
    val UNLOCK_ERROR_CODE_BikeInUse = 103303
    //本车已经开锁
    val UNLOCK_ERROR_CODE_HasUnlockedBike = 103305
    //正在被别人骑行中
    val UNLOCK_ERROR_CODE_BikeOtherPersonInUse = 103004
    //骑行车太远
    val UNLOCK_ERROR_CODE_BikeTooFar = 103200
    //开锁未知弹窗
    val UNLOCK_ERROR_CODE_UnlockBikeError = 103900
    //开锁未知弹窗
    val UNLOCK_ERROR_CODE_UnlockError = 102900




    //上报接口返回的开锁错误码
    fun snifferNewLockRequestError(throwable: Throwable, key: String = "zallerex_new_lock",
                                   moduleName: String = "zallerex_new_lock_unlock", desc: String, log: String = "") {
        // The record stays null for any throwable that is not an `ApiCodeException`, so other
        // failures are not reported at all.
        var sniffer: SnifferData? = null

        // Only API exceptions carry a server `code`, and that code forms the report's event name.
        if (throwable is ApiCodeException) {
            // The device details come from the shared `InstanceHolderB` instance and are attached
            // to the log text.
            var deviceInfo = InstanceHolderB.getInstance().deviceInfo
            var tag = deviceInfo.deviceInfo
            // The event name joins a prefix with the raw number, e.g. code 103004 gives
            // "UNLOCK_ERROR_CODE_103004". A null tag becomes an empty string, so the default empty
            // log with no tag yields "_".
            sniffer = SnifferData(key, moduleName, "UNLOCK_ERROR_CODE_" + throwable.code, desc, log + "_" + (tag ?: ""))
        }
        // Nothing is sent unless the record was built above.
        if (sniffer != null) {
            SnifferReporter.reportSnifferData(sniffer)
        }
    }

}
