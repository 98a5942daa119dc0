/*
 * A process-wide singleton drives the Bluetooth LE session with a lock, and initialize must run
 * before connect, sendCommand or subscribe because all of them use the connection object it
 * builds. initialize creates the connection, a broadcast receiver wired to it, and the GATT
 * profile, then registers the receiver with the app-local broadcast manager. connect and
 * sendCommand either answer at once when already linked to the requested address, or drop the
 * current link and start a scan for the target MAC guarded by a scan timer. Outgoing data is split
 * into packets held in a queue with a cursor: the first packet is written and an RX timer is
 * armed, and the rest stay reachable through getPacketQueue and getPacketIndex. Callbacks and
 * timers live in fields exposed through getters and setters for other classes. close unregisters
 * the receiver and nulls the connection so that a later initialize builds everything anew.
 */
package com.zallerex.blesdk.impl;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.meituan.zallerex.inter.DataCallback;
import com.meituan.zallerex.inter.TimerEvent;
import com.meituan.zallerex.inter.TimerType;
import com.meituan.zallerex.inter.TxBleApi;
import com.meituan.zallerex.inter.ValueCallback2;
import com.meituan.zallerex.inter.conn.ConnCallback;
import com.meituan.zallerex.inter.conn.ConnValueCallback;
import com.meituan.zallerex.inter.data.BleDeviceData;
import com.meituan.zallerex.inter.event.TxRecType;
import com.meituan.zallerex.inter.eventpoint.LogEntry;
import com.meituan.zallerex.inter.scannear.ScanNearApi;
import com.zallerex.blesdk.BleSdk;
import com.zallerex.blesdk.callback.StateCallback;
import com.zallerex.blesdk.common.BleLog;
import com.zallerex.blesdk.common.BleState;
import com.zallerex.blesdk.common.BleUtil;
import com.zallerex.blesdk.entity.AuthResult;
import com.zallerex.blesdk.entity.BatteryInfo;
import com.zallerex.blesdk.entity.BleInfo;
import com.zallerex.blesdk.entity.CalibrateResponse;
import com.zallerex.blesdk.entity.DeviceId;
import com.zallerex.blesdk.entity.HardwareId;
import com.zallerex.blesdk.entity.LockInfo;
import com.zallerex.blesdk.entity.LogResponse;
import com.zallerex.blesdk.entity.OpResponse;
import com.zallerex.blesdk.entity.RandomNumber;
import com.zallerex.blesdk.entity.RomInfo;
import com.zallerex.blesdk.entity.TimeInfo;

import java.util.List;
import java.util.Map;

/**
 * Acts as both the transport API and the nearby-scan API, so scan results and extra info come from
 * the same connection object used for commands.
 */
public class BleManager implements TxBleApi<Void>, ScanNearApi {

    /**
     * Created lazily by getInstance under a class-level lock, so all callers share one manager and
     * one connection state.
     */
    private static BleManager instance;

    private Context context;
    /**
     * Null before initialize and after close; initialize uses this null check to decide between a
     * full setup and only replacing the pending callback.
     */
    private BleConnection controller;
    private BleReceiver receiver;
    private GattProfile gattProfile;

    /**
     * Split packets of the current outgoing payload; packetIndex is the next one to write, and the
     * queue counts as drained once the index equals the size.
     */
    private List<byte[]> packetQueue;
    private int packetIndex;

    /**
     * Answered with null data by initialize when Bluetooth is already on; when Bluetooth is off it
     * stays stored and this class does not answer it.
     */
    private DataCallback pendingCallback;
    /**
     * Holds the caller of connect or sendCommand while its scan is running.
     */
    private DataCallback secondaryCallback;
    private ConnValueCallback connectCallback;
    private ConnValueCallback disconnectCallback;
    private ConnCallback connCallback;

    private ValueCallback2<RandomNumber> randomNumberCallback;
    private ValueCallback2<AuthResult> authResultCallback;
    private ValueCallback2<TxRecType> txRecCallback;
    private ValueCallback2<TxRecType> lockCloseCallback;
    private ValueCallback2<LogResponse> logResponseCallback;
    private ValueCallback2<TimeInfo> timeInfoCallback;
    private ValueCallback2<LockInfo> lockInfoCallback;
    private ValueCallback2<BatteryInfo> batteryInfoCallback;
    private ValueCallback2<BleInfo> bleInfoCallback;
    private ValueCallback2<RomInfo> romInfoCallback;
    private ValueCallback2<HardwareId> hardwareIdCallback;
    private ValueCallback2<DeviceId> deviceIdCallback;
    private ValueCallback2<OpResponse> opResponseCallback;
    private ValueCallback2<CalibrateResponse> calibrateResponseCallback;

    /**
     * Among these timers, only the scan, RX, TX and auth timers are assigned in this class; the
     * rest are read through getters.
     */
    private BleTimer scanTask;
    private BleTimer txTask;
    private BleTimer rxTask;
    private BleTimer retryTask;
    private BleTimer ackTask;
    private BleTimer pingTask;
    private BleTimer readTask;
    private BleTimer writeTask;
    private BleTimer notifyTask;
    private BleTimer otaTask;
    private BleTimer syncTask;
    private BleTimer timeoutTask;
    private BleTimer heartbeatTask;
    private BleTimer authTask;
    private BleTimer waitTask;
    private BleTimer ackWaitTask;

    private StateCallback bleCallback;

    /**
     * rawData and dataLength are only read here, and getAlignedLength derives its value from
     * dataLength.
     */
    private byte[] rawData;
    private int dataLength;

    private BleManager() {
    }

    public static BleManager getInstance() {
        if (null == instance) {
            synchronized (BleManager.class) {
                if (null == instance) {
                    instance = new BleManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initialize(Context context, boolean autoEnable, DataCallback callback) {
        // Already installed: controller is non-null until close() runs resetState(), so a second
        // initialize keeps in-flight callbacks, stores the new callback and answers it at once
        // when Bluetooth is already enabled.
        if (null != controller) {
            setPendingCallback(callback);
            if (controller.isEnabled() && null != callback) {
                callback.onData(null);
            }
            return;
        }
        // Only five callback fields are cleared; the typed info callbacks, the disconnect callback
        // and the timers keep whatever they held.
        clearCallbacks();
        BleLog.info("BLE installing...");
        setPendingCallback(callback);

        // The application context is kept so that the long-lived singleton does not hold the
        // caller's own context.
        this.context = context.getApplicationContext();

        BleSetup bleSetup = new BleSetup(this.context);
        controller = new BleConnection(bleSetup);
        receiver = new BleReceiver(controller);
        // The receiver only gets broadcasts sent through LocalBroadcastManager within this app;
        // close unregisters it with the same context.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, BleSetup.getIntentFilter());

        gattProfile = new GattProfile();

        // Bluetooth is off: the ready flag is cleared, and the pending callback is left stored
        // rather than answered whether or not enabling is requested.
        if (!controller.isEnabled()) {
            BleUtil.setReady(false);

            if (autoEnable) {
                controller.enable();
                BleLog.info("bluetooth enabling!");
            } else {
                BleLog.info("bluetooth is not enabled and is not enabling either!");
            }
        } else {
            BleLog.info("bluetooth already enabled!");

            // Bluetooth is already on, so the authorized and ready flags are both set before the
            // pending callback is answered.
            BleUtil.setAuthorized(true);
            BleUtil.setReady(true);

            if (null != getPendingCallback()) {
                getPendingCallback().onData(null);
            }
        }
    }

    private void clearCallbacks() {
        pendingCallback = null;
        secondaryCallback = null;
        connectCallback = null;
        txRecCallback = null;
        lockCloseCallback = null;
    }

    /**
     * Safe to call at any time: returns false before initialize and after close.
     */
    public boolean isEnabled() {
        return controller != null && controller.isEnabled();

    }

    /**
     * Returns false whatever the state; close reads readiness through BleUtil.getReady instead of
     * this method.
     */
    public boolean isReady() {
        return false;
    }

    @Override
    public void connect(String lockNO, DataCallback callback) {
        // A null callback or empty address makes the call return without any callback, so callers
        // get no error signal in that case.
        if (callback == null || TextUtils.isEmpty(lockNO)) {
            return;
        }
        if (isEnabled()) {
            BleSdk.getEventPoint().log(LogEntry.BLUETOOTH_STATUS);
            // Already linked to the same address: answered at once with no scan; a link to any
            // other address is dropped first and the connection state is reset.
            if (isConnected() && lockNO.equals(controller.getAddress())) {
                callback.onData(null);
            } else {
                if (isConnected()) {
                    disconnectDevice(controller.getAddress());
                    BleUtil.setState(BleUtil.connState.NOT_CONNECTED);
                }

                setSecondaryCallback(callback);
                BleLog.debug("scanWithMac， address = " + lockNO);
                controller.setTargetMac(lockNO);
                controller.setScanning(true);
                controller.startScan();

                // Gives 3 only while the connection is in either OTA restart state and 0
                // otherwise; the value goes to the scan timer as its first argument.
                int retryCount = getOtaRetryCount();

                setScanTask(new BleTimer(retryCount, callback).setTimerType(TimerType.SCAN));
                // Unlike sendCommand, the scan timer starts through startByKind rather than with a
                // caller-given delay.
                getScanTask().startByKind();
            }
        } else {
            BleSdk.getEventPoint().log(LogEntry.BLUETOOTH_STATUS_FAILED);
            callback.onTimer(TimerEvent.create(TimerEvent.ERROR_BLUETOOTH_STATUS));
        }
    }

    @Override
    public void sendCommand(String address, int delay, DataCallback callback) {
        // Same flow as connect, except that the scan timer starts after the caller's delay and the
        // already-connected path logs a found-device event.
        if (callback == null || TextUtils.isEmpty(address)) {
            return;
        }
        if (isEnabled()) {
            BleSdk.getEventPoint().log(LogEntry.BLUETOOTH_STATUS);
            if (isConnected() && address.equals(controller.getAddress())) {
                BleSdk.getEventPoint().log(LogEntry.SCAN_FOUND_FIRST_DEVICE);
                callback.onData(null);
            } else {
                if (isConnected()) {
                    disconnectDevice(controller.getAddress());
                    BleUtil.setState(BleUtil.connState.NOT_CONNECTED);
                }

                setSecondaryCallback(callback);
                BleLog.debug("scanWithMac， address = " + address);
                controller.setTargetMac(address);
                controller.setScanning(true);
                controller.startScan();

                int retryCount = getOtaRetryCount();

                setScanTask(new BleTimer(retryCount, callback).setTimerType(TimerType.SCAN));
                getScanTask().startTimer(delay);
            }
        } else {
            BleSdk.getEventPoint().log(LogEntry.BLUETOOTH_STATUS_FAILED);
            callback.onTimer(TimerEvent.create(TimerEvent.ERROR_BLUETOOTH_STATUS));
        }
    }

    @Override
    public void subscribe(String address, ConnValueCallback callback) {
        // Stored before the connection check; through setConnectCallback it also becomes the
        // disconnect callback when the connection is in the NORMAL state.
        setConnectCallback(callback);
        if (!isConnected()) {
            // When not connected, the callback stays stored for the connection result; when
            // already connected it is answered with null at once.
            controller.connect(address);
        } else if (callback != null) {
            callback.onResult(null);
        }
    }


    private int getOtaRetryCount() {
        int count = 0;
        if (controller.getState() == BleState.OTA_PRE_SEND_RESTART ||
                controller.getState() == BleState.OTA_POST_SEND_RESTART) {
            count = 3;
        }
        return count;
    }

    public void disconnectDevice(String addr) {
        controller.disconnect(addr);
    }

    public boolean isConnected() {
        // Connection status comes from the shared flag in BleUtil rather than from the connection
        // object.
        return BleUtil.isConnected();
    }

    @Override
    public void subscribe(String address, ValueCallback2<TxRecType> txTxCallback) {
        // Returns without storing the callback when the helper rejects the address or callback.
        if (!BleUtil.checkCommandPreconditions(address, txTxCallback)) {
            return;
        }

        setTxRecCallback(txTxCallback);
        BleLog.info("enableTx, 开始唤醒锁!");

        // Sets up the UART service on the GATT profile; sendRxPacket later needs the profile's
        // UART TX characteristic.
        gattProfile.initUartService();
    }

    @Override
    public void listenTxRecWithKey(String address, String data, ValueCallback2<TxRecType> txTxCallback) {
        if (!BleUtil.checkCommandPreconditions(address, txTxCallback)) {
            return;
        }
        setTxRecCallback(txTxCallback);
        BleLog.info("发出透传数据 --->  value = " + data);

        // A new batch starts when there is no queue or every queued packet has gone out; for
        // example, a three-packet queue with index 3 is replaced.
        if (null == packetQueue || packetQueue.size() == packetIndex) {
            BleLog.info("发出透传数据 --->  之前的数据全发送完毕了！");

            // The queue is replaced and the cursor reset before the first write, because
            // sendRxPacket reads the packet at packetIndex.
            packetQueue = BleUtil.splitPackets(data);

            packetIndex = 0;
            sendRxPacket(address);

            // The first argument 2 sits in the same place where connect passes its retry count,
            // and the timer is stored so other code can reach it through getRxTask.
            BleTimer rxTimer = new BleTimer(2, txTxCallback);
            rxTimer.setTimerType(TimerType.RX);
            setRxTask(rxTimer);
            getRxTask().startByKind();
        } else {
            BleLog.info("发出透传数据 --->  之前的数据未全部发送，数据包进入队列");
            // While earlier packets are still unsent, the new ones are appended behind them and
            // this method writes nothing itself.
            packetQueue.addAll(BleUtil.splitPackets(data));
        }
    }

    @Override
    public void stopListenTxRecWithKey(String address, String data, ValueCallback2<TxRecType> callback) {
        if (!BleUtil.checkCommandPreconditions(address, callback)) {
            return;
        }
        // First sends the data exactly as listenTxRecWithKey does, then arms a separate TX timer
        // whose action clears the receiver's collected TX packets.
        listenTxRecWithKey(address, data, callback);

        BleTimer txTask = new BleTimer(2, callback);
        txTask.setTimerType(TimerType.TX);
        txTask.setCallback(() -> {
            if (receiver != null) {
                receiver.clearTxPackets();
            }
        });
        setTxTask(txTask);
        getTxTask().startByKind();
    }

    @Override
    public void stopListenTxRec(String address, ValueCallback2 callback) {
        // Nothing is sent here; the callback is only stored as the lock-close callback.
        awaitUnlockCommand(callback);
    }

    public void awaitUnlockCommand(ValueCallback2<TxRecType> unlockCallback) {
        setLockCloseCallback(unlockCallback);
        BleLog.info("等待关锁指令");
    }

    void sendRxPacket(String address) {
        // The cursor moves forward before the profile check, so the packet counts as consumed even
        // when no UART characteristic exists and the write is skipped; the queue must be non-null
        // with index below size, or get throws.
        byte[] rxData = packetQueue.get(packetIndex++);
        if (null == gattProfile || null == gattProfile.getUartTx()) {
            return;
        }
        gattProfile.getUartTx().setValue(rxData);
        controller.writeCharacteristic(address, gattProfile.getUartTx());
        // The logged number is already incremented, so it is 1-based: the first packet of a
        // 3-packet queue logs as packet 1 of 3.
        BleLog.info("Rx 一共 " + packetQueue.size() + "包 ---> 发送 Rx 第 " + packetIndex + " 包! rxData = " + BleUtil.bytesToHex(rxData));
    }

    @Override
    public Map<String, BleDeviceData> getScanResults() {
        // Both lookups return null before initialize and after close rather than an empty map.
        return null == controller ? null : controller.getDeviceMap();
    }

    @Override
    public Map<String, String> getExtraInfo() {
        return null == controller ? null : controller.getExtraMap();
    }

    @Override
    public void release() {

    }

    @Override
    public void close() {
        BleLog.info("BLE unInstalling...");

        // The stored context is still set after close, so unregistering depends on initialize
        // having run at least once.
        if (null != context) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }

        if (null != controller && controller.isEnabled()) {
            // The current link is dropped only while Bluetooth is on, and the connection object is
            // closed only when the shared ready flag is false.
            controller.disconnect(controller.getAddress());

            if (!BleUtil.getReady()) {
                controller.close();
            }
        }
        // resetState nulls the connection, which makes the next initialize do a full setup.
        resetState();
        BleSdk.getEventPoint().clear();
    }

    private void resetState() {
        // Only the shared flags and the connection reference are reset; the GATT profile, packet
        // queue and callbacks keep their values.
        BleUtil.setAuthorized(false);
        BleUtil.setState(BleUtil.connState.NOT_CONNECTED);
        BleUtil.setAuthPassed(false);
        controller = null;
    }

    public BleConnection getController() {
        return controller;
    }

    public GattProfile getGattProfile() {
        return gattProfile;
    }

    public List<byte[]> getPacketQueue() {
        return packetQueue;
    }

    public int getPacketIndex() {
        return packetIndex;
    }

    public DataCallback getPendingCallback() {
        return pendingCallback;
    }

    public void setPendingCallback(DataCallback pendingCallback) {
        this.pendingCallback = pendingCallback;
    }

    public ConnValueCallback getConnectCallback() {
        return connectCallback;
    }

    public void setConnectCallback(ConnValueCallback connectCallback) {
        this.connectCallback = connectCallback;
        // Reads the connection state, so it needs initialize to have run; outside the NORMAL state
        // the earlier disconnect callback is kept.
        if (controller.getState() == BleState.NORMAL) {
            setDisconnectCallback(connectCallback);
        }
    }

    public ConnValueCallback getDisconnectCallback() {
        return disconnectCallback;
    }

    public void setDisconnectCallback(ConnValueCallback disconnectCallback) {
        this.disconnectCallback = disconnectCallback;
    }

    public ConnCallback getConnCallback() {
        return connCallback;
    }

    public ValueCallback2<RandomNumber> getRandomNumberCallback() {
        return randomNumberCallback;
    }

    public ValueCallback2<AuthResult> getAuthResultCallback() {
        return authResultCallback;
    }

    public ValueCallback2<TxRecType> getTxRecCallback() {
        return txRecCallback;
    }

    public void setTxRecCallback(ValueCallback2<TxRecType> txRecCallback) {
        this.txRecCallback = txRecCallback;
    }

    public ValueCallback2<LogResponse> getLogResponseCallback() {
        return logResponseCallback;
    }

    public ValueCallback2<TimeInfo> getTimeInfoCallback() {
        return timeInfoCallback;
    }

    public ValueCallback2<TxRecType> getLockCloseCallback() {
        return lockCloseCallback;
    }

    public void setLockCloseCallback(ValueCallback2<TxRecType> lockCloseCallback) {
        this.lockCloseCallback = lockCloseCallback;
    }

    public ValueCallback2<LockInfo> getLockInfoCallback() {
        return lockInfoCallback;
    }

    public ValueCallback2<BatteryInfo> getBatteryInfoCallback() {
        return batteryInfoCallback;
    }

    public ValueCallback2<BleInfo> getBleInfoCallback() {
        return bleInfoCallback;
    }

    public ValueCallback2<RomInfo> getRomInfoCallback() {
        return romInfoCallback;
    }

    public ValueCallback2<HardwareId> getHardwareIdCallback() {
        return hardwareIdCallback;
    }

    public ValueCallback2<DeviceId> getDeviceIdCallback() {
        return deviceIdCallback;
    }

    public ValueCallback2<OpResponse> getOpResponseCallback() {
        return opResponseCallback;
    }

    public ValueCallback2<CalibrateResponse> getCalibrateResponseCallback() {
        return calibrateResponseCallback;
    }

    public StateCallback getBleCallback() {
        return bleCallback;
    }

    public byte[] getRawData() {
        return rawData;
    }

    // Data length rounded up to a multiple of 4.
    public int getAlignedLength() {
        // For example, a dataLength of 10 gives remainder 2 and returns 12, a dataLength of 8
        // returns 8, and a dataLength of 0 returns 0.
        int remainder = dataLength % 4;
        return remainder == 0 ? dataLength : dataLength + (4 - remainder);
    }

    public BleTimer getTxTask() {
        return txTask;
    }

    public void setTxTask(BleTimer txTask) {
        this.txTask = txTask;
    }

    public BleTimer getRxTask() {
        return rxTask;
    }

    public void setRxTask(BleTimer rxTask) {
        this.rxTask = rxTask;
    }

    public BleTimer getRetryTask() {
        return retryTask;
    }

    public BleTimer getAckTask() {
        return ackTask;
    }

    public BleTimer getPingTask() {
        return pingTask;
    }

    public BleTimer getReadTask() {
        return readTask;
    }

    public BleTimer getWriteTask() {
        return writeTask;
    }

    public BleTimer getNotifyTask() {
        return notifyTask;
    }

    public BleTimer getOtaTask() {
        return otaTask;
    }

    public BleTimer getSyncTask() {
        return syncTask;
    }

    public BleTimer getTimeoutTask() {
        return timeoutTask;
    }

    public BleTimer getHeartbeatTask() {
        return heartbeatTask;
    }

    public BleTimer getWaitTask() {
        return waitTask;
    }

    public BleTimer getAckWaitTask() {
        return ackWaitTask;
    }

    public BleTimer getAuthTask() {
        return authTask;
    }

    /**
     * Replaces the stored reference only; the earlier timer object is not stopped here.
     */
    public void setAuthTask(BleTimer authTask) {
        this.authTask = authTask;
    }


    public DataCallback getSecondaryCallback() {
        return secondaryCallback;
    }

    public void setSecondaryCallback(DataCallback secondaryCallback) {
        this.secondaryCallback = secondaryCallback;
    }

    public BleTimer getScanTask() {
        return scanTask;
    }

    /**
     * connect and sendCommand call this for each new scan, so it always points to the latest scan
     * timer.
     */
    public void setScanTask(BleTimer scanTask) {
        this.scanTask = scanTask;
    }

}
