/*
 * Shared base for the platform scanners, built around two handlers. It owns a background
 * HandlerThread whose ResultHandler receives raw scan results, and a main-thread TimeoutHandler
 * that stops a setting when its timeout elapses. Subclasses keep the per-mode callback maps and
 * answer getScanCallbacks, and deliverResult passes each device to those callbacks through their
 * filters. The create factory picks the implementation by SDK level.
 */
package com.zallerex.scancenter.scan.api

import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.os.HandlerThread
import android.os.Message
import com.zallerex.scancenter.BleScanner
import com.zallerex.scancenter.scan.ScanController
import com.zallerex.scancenter.scan.api.api18.LegacyScannerApi
import com.zallerex.scancenter.scan.api.api21.LollipopScannerApi
import com.zallerex.scancenter.scan.callback.ScanDeviceCallback
import com.zallerex.scancenter.scan.data.BleDevice
import com.zallerex.scancenter.scan.setting.ScanSetting
import com.zallerex.scancenter.scan.util.BluetoothAdapterWrapper
import java.util.concurrent.ConcurrentHashMap

/**
 * 扫描Api的基类, 抽出来一些公用的方法, 方便复用
 */
abstract class ScannerApi(private val adapter: BluetoothAdapterWrapper) :
    ScanApi {

    private val handlerThread = HandlerThread(ScannerApi::class.java.simpleName)
    private val scanMainHandler by lazy { TimeoutHandler(this) }
    private val resultHandler: ResultHandler

    /**
     * The thread must be started before its looper is read. This base init runs before subclass
     * initializers, so subclasses can already use getResultHandler in their own init blocks.
     */
    init {
        handlerThread.start()
        resultHandler = ResultHandler(handlerThread.looper, this)
    }

    /**
     * 取得蓝牙适配器
     */
    protected fun getAdapter(): BluetoothAdapterWrapper {
        return adapter
    }

    /**
     * 取得结果信息处理器
     */
    protected fun getResultHandler(): ResultHandler {
        return resultHandler
    }

    /**
     * 设置扫描超时
     */
    protected fun scheduleTimeout(setting: ScanSetting) {
        // A timeout of zero or less means no automatic stop. For example, 10000 posts a STOP
        // message carrying the setting, and about ten seconds later TimeoutHandler turns it into
        // stopScan(setting).
        if (setting.config.timeout > 0) {
            val message = Message.obtain()
            message.what = ResultHandler.STOP
            message.obj = setting
            getMainHandler().sendMessageDelayed(message, setting.config.timeout)
        }
    }

    /**
     * 结果回调接口
     * 内部的过滤规则在此方法实现
     */
    fun deliverResult(mode: Int, bleDevice: BleDevice) {
        val map = getScanCallbacks(mode)
        if (map != null) {
            // ConcurrentHashMap iteration is weakly consistent, so BleScanner.stopScan can remove
            // an entry during this loop without throwing.
            for ((key, value) in map) {
                // A null filter result skips the device for this setting only; each registered
                // setting is checked independently.
                val filterResult = key.config.scanFilter.check(bleDevice)
                if (filterResult != null) {
                    value.onDeviceFound(bleDevice)
                    if (filterResult.shouldStopScan) {
                        BleScanner.stopScan(key)
                    }
                }
            }
        }
    }

    /**
     * 主线程handler,用与设置扫描超时
     */
    protected fun getMainHandler(): TimeoutHandler {
        return scanMainHandler
    }

    /**
     * 取得扫描回调集合
     */
    abstract fun getScanCallbacks(mode: Int): ConcurrentHashMap<ScanSetting, ScanDeviceCallback>?

    /**
     * 取得扫描控制器
     */
    abstract fun getScanController(): ScanController

    companion object {

        /**
         * 创建ScanApi
         * 适配不同SDK下的BluetoothAdapter
         */
        fun create(adapterWrapper: BluetoothAdapterWrapper): ScannerApi {
            // Lollipop and later get the ScanCallback-based scanner, and older systems get the
            // legacy one.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                LollipopScannerApi(adapterWrapper)
            } else {
                LegacyScannerApi(adapterWrapper)
            }
        }

        @JvmStatic
        fun createDefault(): ScannerApi {
            val adapter = BluetoothAdapterWrapper(BluetoothAdapter.getDefaultAdapter())
            return create(adapter)
        }
    }
}
