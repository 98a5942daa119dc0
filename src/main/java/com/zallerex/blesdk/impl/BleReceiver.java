/*
 * Turns Bluetooth adapter state broadcasts and the SDK's own BLE action broadcasts into steps of
 * the connection flow and results on the BleManager callbacks. In the normal chain, a found device
 * leads to connect, then gatt_connected triggers service discovery. service_discovered initialises
 * the GATT profile, marks the link connected and reports success. After that, characteristic reads
 * are parsed into entity objects, notifications are routed by UUID to per-type handlers, and write
 * confirmations pace the outgoing Rx packet queue. Each handler cancels the BleManager timer task
 * paired with its response before invoking the callback, so an unanswered request times out on its
 * own. The receiver keeps two pieces of state across broadcasts: the packet list for multi-packet
 * Tx uploads and a lazily created OtaSender.
 */
package com.zallerex.blesdk.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.meituan.zallerex.inter.TimerEvent;
import com.meituan.zallerex.inter.TimerType;
import com.meituan.zallerex.inter.event.TxRecType;
import com.meituan.zallerex.inter.eventpoint.LogEntry;
import com.zallerex.blesdk.BleSdk;
import com.zallerex.blesdk.common.BleLog;
import com.zallerex.blesdk.common.BleState;
import com.zallerex.blesdk.common.BleUtil;
import com.zallerex.blesdk.entity.AuthResult;
import com.zallerex.blesdk.entity.BatteryInfo;
import com.zallerex.blesdk.entity.BleInfo;
import com.zallerex.blesdk.entity.CalibrateResponse;
import com.zallerex.blesdk.entity.DeviceAddress;
import com.zallerex.blesdk.entity.DeviceId;
import com.zallerex.blesdk.entity.HardwareId;
import com.zallerex.blesdk.entity.LockInfo;
import com.zallerex.blesdk.entity.LogResponse;
import com.zallerex.blesdk.entity.OpResponse;
import com.zallerex.blesdk.entity.RandomNumber;
import com.zallerex.blesdk.entity.RomInfo;
import com.zallerex.blesdk.entity.TimeInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BleReceiver extends BroadcastReceiver {
    private BleConnection bleController;
    /**
     * Created on the first OTA notification and reused afterwards. The disconnect handling calls
     * startOta on this same instance.
     */
    private OtaSender otaHandler;
    /**
     * Buffers the text packets of one Tx upload until the count announced in their header is
     * reached. It is emptied after assembly or by clearTxPackets.
     */
    private List<String> pendingPackets;

    public BleReceiver(BleConnection bleController) {
        this.bleController = bleController;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) return;
        BleLog.debug("onReceive action=" + action + ", UUID = " + intent.getStringExtra("UUID"));

        // Bluetooth off clears the authorized flag. Bluetooth on sets it again and resumes a
        // waiting operation through the pending callback.
        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    BleLog.info("STATE_OFF 手机蓝牙关闭");
                    BleUtil.setAuthorized(false);
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    BleLog.info("STATE_TURNING_OFF 手机蓝牙正在关闭");
                    break;
                case BluetoothAdapter.STATE_ON:
                    BleLog.info("STATE_ON 手机蓝牙开启");
                    BleUtil.setAuthorized(true);
                    if (BleManager.getInstance().getPendingCallback() != null)
                        BleManager.getInstance().getPendingCallback().onData(null);
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    BleLog.info("STATE_TURNING_ON 手机蓝牙正在开启");
                    break;
            }
        } else if ("com.zallerex.sdk.ble.not_supported".equals(action)) {
            BleLog.info("BleBroadcaster.BLE_NOT_SUPPORTED");
        } else if ("com.zallerex.sdk.ble.no_bt_adapter".equals(action)) {
            BleLog.info("BleBroadcaster.BLE_NO_BT_ADAPTER");
        } else if ("com.zallerex.sdk.ble.device_found".equals(action)) {
            BleLog.info("BleBroadcaster.BLE_DEVICE_FOUND");
            Bundle extras = intent.getExtras();
            // In MAC mode a match only stops the scan timers, and the connect happens elsewhere.
            // Otherwise the scan record is searched for the bike id, and a match triggers the
            // connect here.
            if (bleController.isConnectByMac()) {
                handleDeviceFound(extras);
            } else {
                handleScanRecord(extras);
            }
        } else if ("com.zallerex.sdk.ble.gatt_connected".equals(action)) {
            BleLog.info("已连接!");
            // Discovery completes asynchronously, and the service_discovered branch continues the
            // chain.
            bleController.discoverServices(bleController.getDeviceAddress());
        } else if ("com.zallerex.sdk.ble.gatt_disconnected".equals(action)) {
            BleLog.info("断开连接!");
            // Flags are reset before the state check so every path below starts from a
            // disconnected, unauthenticated profile.
            resetConnectionState();

            // The controller state decides the reaction. In NORMAL state the drop is reported as a
            // receive error. The two OTA restart states reconnect to resume OTA. Any other state
            // is forced back to NORMAL and reported through the general BLE callback.
            if (bleController.getState() == BleState.NORMAL) {
                if (bleController.isConnectByMac() && BleManager.getInstance().getConnectCallback() != null) {
                    BleManager.getInstance().getConnectCallback().onTimer(TimerEvent.create(TimerEvent.ERROR_RECEIVE_DATA));
                } else if (BleManager.getInstance().getConnCallback() != null) {
                    BleManager.getInstance().getConnCallback().onTimer(TimerEvent.create(TimerEvent.ERROR_RECEIVE_DATA));
                }
            } else if (bleController.getState() == BleState.OTA_PRE_SEND_RESTART) {
                BleLog.info("OTA OTA_PRE_SEND_RESTART 阶段断开，开始重连!");

                otaHandler.startOta();
            } else if (bleController.getState() == BleState.OTA_POST_SEND_RESTART) {
                BleLog.info("OTA OTA_POST_SEND_RESTART 阶段断开，由于锁端固件copy需要时间，等待15s之后再开始重连!");

                // The Handler is bound to the Looper of the thread running onReceive. The 15000 ms
                // delay is the 15 s wait the log describes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        otaHandler.startOta();
                    }
                }, 15000);
            } else {
                bleController.setState(BleState.NORMAL);
                BleManager.getInstance().getBleCallback().onTimer(TimerEvent.create(TimerEvent.ERROR_RECEIVE_DATA));
            }
        } else if ("com.zallerex.sdk.ble.service_discovered".equals(action)) {
            // The auth profile is initialised before the remaining services are dispatched.
            BleManager.getInstance().getGattProfile().initAuthProfile();
            BleLog.info("发现服务, initOtherGattProfile, initializing...");
            BleManager.getInstance().getGattProfile().dispatchServices();
            BleLog.info("发现服务, all complete!");

            BleSdk.getEventPoint().log(LogEntry.FINISH_DISCOVER_SERVICE);
            // The state is set to CONNECTED before onAuthSucceeded, so the connection callback
            // already sees a connected link. No challenge is sent on this path.
            BleUtil.setState(BleUtil.connState.CONNECTED);
            BleLog.info("开始鉴权 ...");
            onAuthSucceeded();
        } else if ("com.zallerex.sdk.ble.characteristic_read".equals(action)) { // 读数据
            String uuid = intent.getStringExtra("UUID");
            byte[] value = intent.getByteArrayExtra("VALUE");
            BleLog.debug("BLE_CHARACTERISTIC_READ! UUID = " + uuid);
            handleCharacteristicRead(uuid, value);
        } else if ("com.zallerex.sdk.ble.characteristic_changed".equals(action)) { // 收到通知数据
            String uuid = intent.getStringExtra("UUID");
            byte[] value = intent.getByteArrayExtra("VALUE");
            BleLog.debug("BLE_CHARACTERISTIC_CHANGED! UUID = " + uuid);
            handleCharacteristicChanged(uuid, value);
        } else if ("com.zallerex.sdk.ble.characteristic_write".equals(action)) { // Rx写是否成功
            String uuid = intent.getStringExtra("UUID");
            BleLog.debug("BLE_CHARACTERISTIC_WRITE! UUID = " + uuid);
            handleRxResponse(uuid);
        }
    }

    /**
     * Handles a found device when connecting by MAC address.
     */
    private void handleDeviceFound(Bundle b) {
        // The address is compared ignoring case, and other devices are ignored.
        BluetoothDevice device = b.getParcelable("DEVICE");
        if (device.getAddress().equalsIgnoreCase(bleController.getDeviceAddress())) {
            bleController.stopScanTimer(); // 发现设备就停表
            if (BleManager.getInstance().getScanTask() != null) BleManager.getInstance().getScanTask().cancelTimer();
            // Signals the waiting caller with null data; the found device is not passed along.
            if (BleManager.getInstance().getSecondaryCallback() != null)
                BleManager.getInstance().getSecondaryCallback().onData(null);
        }
    }

    /**
     * Connects to the device whose scan record carries the wanted bike id.
     */
    private void handleScanRecord(Bundle b) {
        byte[] scanRecord = b.getByteArray("SCAN_RECORD");
        if (scanRecord == null) {
            BleLog.error("scan record == null in handleScanRecord");
            return;
        }
        // Offsets below count hex characters, not bytes. A length of 56 covers the bike id's end
        // index, so both substrings are in range.
        String record = BleUtil.bytesToHex(scanRecord);
        if (record == null || record.length() < 56) {
            BleLog.error("scan record too short in handleScanRecord");
            return;
        }
        String bikeId = extractBikeId(record);
        BleLog.debug("connectWithId bikeId = " + bikeId);

        // A non-matching record is dropped silently, so several advertisements may pass before one
        // connects.
        if (bikeId.equalsIgnoreCase(bleController.getBikeId())) {
            String devAddr = extractDeviceAddress(record);
            BleLog.debug("connectWithId deviceAddr = " + devAddr);
            bleController.setDeviceAddress(devAddr);
            connectToDevice(devAddr);
        }
    }

    // bike id sits at a fixed offset of the scan record hex
    private String extractBikeId(String record) {
        // Characters 46 to 55 of the hex string, ten characters in all.
        return record.substring(46, 56);
    }

    // MAC address sits at a fixed offset of the scan record hex
    private String extractDeviceAddress(String record) {
        // Characters 34 to 45 are split into six pairs, so "A1B2C3D4E5F6" becomes
        // "A1:B2:C3:D4:E5:F6".
        String addr = record.substring(34, 46);
        return addr.substring(0, 2) + ":" +
                addr.substring(2, 4) + ":" +
                addr.substring(4, 6) + ":" +
                addr.substring(6, 8) + ":" +
                addr.substring(8, 10) + ":" +
                addr.substring(10, 12);
    }

    /**
     * Stops the scan timer, pauses 200 ms, then connects to the address just stored on the
     * controller.
     */
    private void connectToDevice(String deviceAddr) {
        bleController.stopScanTimer();
        BleUtil.sleepMillis(200);
        bleController.connect(deviceAddr);
    }


    /**
     * Clears the global connection and auth flags and every readiness flag of the GATT profile, so
     * the next connection starts from scratch. The profile may be null if no connection ever set
     * it up.
     */
    private void resetConnectionState() {
        BleUtil.setState(BleUtil.connState.NOT_CONNECTED);
        BleUtil.setAuthPassed(false);
        if (BleManager.getInstance().getGattProfile() != null) {
            BleManager.getInstance().getGattProfile().setAuthReady(false);
            BleManager.getInstance().getGattProfile().setInfoReady(false);
            BleManager.getInstance().getGattProfile().setUartReady(false);
            BleManager.getInstance().getGattProfile().setNotifyEnabled(false);
            BleManager.getInstance().getGattProfile().setBusy(false);
            BleManager.getInstance().getGattProfile().setOtaReady(false);
        }
    }

    /**
     * Each known UUID gets a minimum-length check matching the bytes its entity parser indexes. A
     * value that is too short returns before cancelling the paired timer, so that request is still
     * left to time out. HardwareId and DeviceId accept any length. Unknown UUIDs are ignored.
     */
    private void handleCharacteristicRead(String uuid, byte[] value) {
        BleLog.info("handleCharacteristicRead! value = " + BleUtil.bytesToHex(value));
        if (uuid.equalsIgnoreCase("A000A5E0-0047-005A-0052-6D6F62696B65")) {
            BleLog.info("获得锁信息 ---> " + BleUtil.bytesToHex(value));
            if (!hasMinLength(value, 12)) {
                BleLog.error("lock info too short in handleCharacteristicRead");
                return;
            }

            // The lock info read is paired with the ping task timer.
            BleManager.getInstance().getPingTask().cancelTimer();

            BleManager.getInstance().getLockInfoCallback().onResult(new LockInfo(value));
        } else if (uuid.equalsIgnoreCase("A000A5E1-0047-005A-0052-6D6F62696B65")) {
            BleLog.info("获得电池信息 ---> " + BleUtil.bytesToHex(value));
            if (!hasMinLength(value, 8)) {
                BleLog.error("battery info too short in handleCharacteristicRead");
                return;
            }

            BleManager.getInstance().getReadTask().cancelTimer();

            BleManager.getInstance().getBatteryInfoCallback().onResult(new BatteryInfo(value));
        } else if (uuid.equalsIgnoreCase("A000A5E2-0047-005A-0052-6D6F62696B65")) {
            BleLog.info("获得Ble信息 ---> " + BleUtil.bytesToHex(value));
            if (!hasMinLength(value, 17)) {
                BleLog.error("ble info too short in handleCharacteristicRead");
                return;
            }

            BleManager.getInstance().getWriteTask().cancelTimer();

            BleManager.getInstance().getBleInfoCallback().onResult(new BleInfo(value));
        } else if (uuid.equalsIgnoreCase("A000A5E3-0047-005A-0052-6D6F62696B65")) {
            BleLog.info("获得Rom信息 ---> " + BleUtil.bytesToHex(value));
            if (!hasMinLength(value, 15)) {
                BleLog.error("rom info too short in handleCharacteristicRead");
                return;
            }

            BleManager.getInstance().getNotifyTask().cancelTimer();

            BleManager.getInstance().getRomInfoCallback().onResult(new RomInfo(value));
        } else if (uuid.equalsIgnoreCase("A000A5E4-0047-005A-0052-6D6F62696B65")) {
            BleLog.info("获得HardwareId信息 ---> " + BleUtil.bytesToHex(value));

            BleManager.getInstance().getOtaTask().cancelTimer();

            BleManager.getInstance().getHardwareIdCallback().onResult(new HardwareId(value));
        } else if (uuid.equalsIgnoreCase("A000A5E5-0047-005A-0052-6D6F62696B65")) {
            BleLog.info("获得DeviceId信息 ---> " + BleUtil.bytesToHex(value));

            BleManager.getInstance().getSyncTask().cancelTimer();

            BleManager.getInstance().getDeviceIdCallback().onResult(new DeviceId(value));
        } else if (uuid.equalsIgnoreCase("00002A2B-0000-1000-8000-00805F9B34FB")) {
            BleLog.info("获得锁时间 ---> Time = " + BleUtil.bytesToHex(value));
            if (!hasMinLength(value, 10)) {
                BleLog.error("time info too short in handleCharacteristicRead");
                return;
            }

            BleManager.getInstance().getRetryTask().cancelTimer();

            BleManager.getInstance().getTimeInfoCallback().onResult(new TimeInfo(value));
        }
    }

    private void handleCharacteristicChanged(String uuid, byte[] value) {
        // Rejecting empty values here lets every handler below read value[0] without its own
        // check.
        if (value == null || value.length == 0) {
            BleLog.error("value == null || value.length == 0 in handleCharacteristicChanged");
            return;
        }
        BleLog.info("handleCharacteristicChanged! value = " + BleUtil.bytesToHex(value));
        // UUIDs are compared ignoring case, and the first matching branch wins.
        if (uuid.equalsIgnoreCase("A000A1E1-0047-005A-0052-6D6F62696B65")) {
            BleLog.debug("Authentication response!");
            handleAuthResponse(value);
        } else if (uuid.equalsIgnoreCase("A000A3E1-0047-005A-0052-6D6F62696B65")) {
            BleLog.debug("Log response!");
            handleLogResponse(value);
        } else if (uuid.equalsIgnoreCase("A000FEE1-0047-005A-0052-6D6F62696B65")) {
            BleLog.debug("Uart response!");
            handleUartResponse(value);
        } else if (uuid.equalsIgnoreCase("00002A2B-0000-1000-8000-00805F9B34FB")) {
            BleLog.debug("Time response!");
            handleTimeResponse(value);
        } else if (uuid.equalsIgnoreCase("A000A6E1-0047-005A-0052-6D6F62696B65")) {
            BleLog.debug("Operation response!");
            handleOpResponse(value);
        } else if (uuid.equalsIgnoreCase("A000A6E1-0047-005A-0052-6D6F62696B65")) {
            BleLog.debug("Calibrate response!");
            handleCalibrateResponse(value);
        } else if (uuid.equalsIgnoreCase("A000A2E1-0047-005A-0052-6D6F62696B65")) {
            BleLog.debug("OTA response!");
            // A single OtaSender keeps OTA progress across notifications and reconnects.
            if (otaHandler == null) {
                otaHandler = new OtaSender(bleController);
            }
            otaHandler.onOtaResponse(value);
        }
    }

    private void handleAuthResponse(byte[] value) {
        // The first byte selects the message. 0x02 carries the challenge random and cancels the
        // auth task. 0x04 carries the result in byte 1, where 1 means success and cancels the wait
        // task, and any other value reports ERROR_HAND_SHAKE. Other first bytes are ignored.
        if (value[0] == 0x02) {
            BleLog.info("---> Authentication 收到随机数!");
            byte[] r = BleUtil.extractPayload(value);
            BleLog.debug("---> Authentication 随机数 = " + BleUtil.bytesToHex(r));
            BleManager.getInstance().getAuthTask().cancelTimer();
            BleManager.getInstance().getRandomNumberCallback().onResult(new RandomNumber(r));
        } else if (value[0] == 0x04) {
            if (value.length < 2) {
                BleLog.error("auth response too short in handleAuthResponse");
                return;
            }
            if (value[1] == 1) {
                BleLog.info("---> Authentication 挑战成功!");
                BleUtil.setAuthPassed(true);
                BleManager.getInstance().getWaitTask().cancelTimer();
                BleManager.getInstance().getAuthResultCallback().onResult(new AuthResult());
            } else {
                BleLog.info("---> Authentication 挑战失败!");
                BleManager.getInstance().getAuthResultCallback().onTimer(TimerEvent.create(TimerEvent.ERROR_HAND_SHAKE));
            }
        }
    }

    private void handleLogResponse(byte[] value) {
        BleLog.info("---> 收到LogResponse!");
        // Without a callback the response is only logged and the ack timer keeps running.
        if (BleManager.getInstance().getLogResponseCallback() != null) {
            BleManager.getInstance().getAckTask().cancelTimer();
            BleManager.getInstance().getLogResponseCallback().onResult(new LogResponse(value));
        } else {
            BleLog.error("ZallerexBle.getLogListener == null!");
        }
    }

    private void handleUartResponse(byte[] value) {
        BleLog.info("---> 收到UartResponse!");
        if (value == null) {
            BleLog.error("value == null in handleUartResponse!");
            return;
        }
        // A one-byte notification means the lock woke up. Anything longer is one packet of a Tx
        // upload.
        if (value.length == 1) {
            BleLog.info("---> 锁唤醒 Tx 通知!");
            handleAwakeLock();
        } else {
            BleLog.info("---> 透传 Tx ACK 给后台 通知!");
            handleTxUploadNotify(value);
        }
    }

    private void handleAwakeLock() {
        if (BleManager.getInstance().getTxRecCallback() != null) {
            BleManager.getInstance().getTxRecCallback().onResult(TxRecType.AWAKE_LOCK);
        } else {
            BleLog.error("ZallerexBle.TxRecListener == null!");
        }
    }

    private void handleTxUploadNotify(byte[] value) {
        BleLog.info("ZallerexBleSdk handleTxUploadNotify");

        try {
            // The decoded text carries two header digits, total count then packet index, followed
            // by the payload. UTF-8 is a charset every Java platform must support, so the catch
            // below is not reached in practice.
            String btData = new String(value, "UTF-8");
            BleLog.info("接收锁反馈数据 btData = " + btData);
            if (btData.length() < 2) {
                BleLog.error("btData too short in handleTxUploadNotify");
                return;
            }

            // 追加本次蓝牙回包
            addTxPacket(btData);

            // 重置Timeout 处理
            if (BleManager.getInstance().getTxTask() != null)
                BleManager.getInstance().getTxTask().restart(TimerType.TX_PART_RECEIVE);

            // 验证是否全部获取了数据
            if (isAllPacketsReceived(btData.charAt(0) - '0')) {
                // 拼接数据
                String data = assembleTxPackets();
                // 透传到上层
                sendAllToApp(data);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The list is created here, so isAllPacketsReceived never sees null.
     */
    private void addTxPacket(String btData) {
        if (pendingPackets == null) {
            pendingPackets = new ArrayList<>();
        }
        // Index and count are single digits, so one upload spans at most ten packets (indices 0 to
        // 9).
        int index = btData.charAt(1) - '0';// 當前包的序号
        // 首包之前收到的非首包视为脏数据，丢弃
        if ((pendingPackets.size() == 0) && (index > 0)) {
            BleLog.info("接收锁反馈数据 btData = " + btData + " 数据为脏数据，丢弃");
            return;
        }
        pendingPackets.add(btData);
    }

    private boolean isAllPacketsReceived(int n) {
        return pendingPackets.size() == n;
    }

    private String assembleTxPackets() {
        // Sorting is on the whole string. Because all packets share the count digit, the order
        // falls to the index digit, which gives index order.
        Collections.sort(pendingPackets);//递增排序
        StringBuilder sb = new StringBuilder();
        for (String data : pendingPackets) {
            if (data.length() >= 2) {
                // Drops the two header digits and keeps only the payload.
                sb.append(data.substring(2));
            }
        }
        // Cleared so the next upload starts from an empty list.
        pendingPackets.clear();
        return sb.toString();
    }

    /**
     * Discards any partly received upload.
     */
    void clearTxPackets(){
        if (pendingPackets != null){
            pendingPackets.clear();
        }
    }

    private void sendAllToApp(String btData) {
        if (BleManager.getInstance().getTxRecCallback() != null) {
            BleLog.info("所有 Tx UPLOAD_DATA 包均已收到! sendAll2App data = " + btData);
            // The payload is stored on the shared enum constant before either callback reads it. A
            // later upload overwrites it.
            TxRecType.UPLOAD_DATA.setBtData(btData);//这里带的数据
            //解开Rx、Tx定时器
            if (BleManager.getInstance().getRxTask() != null) BleManager.getInstance().getRxTask().cancelTimer();
            if (BleManager.getInstance().getTxTask() != null)  BleManager.getInstance().getTxTask().cancelTimer();
            // The reply content will go into TxRecType object
            BleManager.getInstance().getTxRecCallback().onResult(TxRecType.UPLOAD_DATA);
            //加入针对UploadData的特定逻辑
            if (BleManager.getInstance().getLockCloseCallback() != null){
                // 把数据扔给 internalTxCallback
                BleManager.getInstance().getLockCloseCallback().onResult(TxRecType.UPLOAD_DATA);
            }

        } else {
            // Without a TxRec callback the assembled data is lost, because the packet list was
            // already cleared.
            BleLog.error("ZallerexBle.TxRecListener == null!");
        }
    }

    /**
     * Handles the time notification exactly like the time characteristic read: check 10 bytes,
     * cancel the retry task, then deliver.
     */
    private void handleTimeResponse(byte[] value) {
        BleLog.info("---> 收到TimeResponse!");
        if (!hasMinLength(value, 10)) {
            BleLog.error("time response too short in handleTimeResponse");
            return;
        }
        if (BleManager.getInstance().getTimeInfoCallback() != null) {
            BleManager.getInstance().getRetryTask().cancelTimer();
            BleManager.getInstance().getTimeInfoCallback().onResult(new TimeInfo(value));
        } else {
            BleLog.error("ZallerexBle.timeListener == null!");
        }
    }

    private void handleOpResponse(byte[] value) {
        BleLog.info("---> 收到OpResponse!");
        if (BleManager.getInstance().getOpResponseCallback() != null) {
            // The operation response is paired with the timeout task.
            BleManager.getInstance().getTimeoutTask().cancelTimer();
            BleManager.getInstance().getOpResponseCallback().onResult(new OpResponse(value));
        } else {
            BleLog.error("ZallerexBle.opListener == null!");
        }
    }

    private void handleCalibrateResponse(byte[] value) {
        BleLog.info("---> 收到CalibrateResponse!");
        if (BleManager.getInstance().getCalibrateResponseCallback() != null) {
            // The calibrate response is paired with the heartbeat task.
            BleManager.getInstance().getHeartbeatTask().cancelTimer();
            BleManager.getInstance().getCalibrateResponseCallback().onResult(new CalibrateResponse(value));
        } else {
            BleLog.error("ZallerexBle.calibrateListener == null!");
        }
    }

    /**
     * Each confirmed write on the Rx characteristic sends the next queued packet. Once the index
     * reaches the queue size, for example index 3 of 3, the Rx timer is cancelled and
     * DATA_DELIVERED is reported. Writes to other UUIDs are ignored.
     */
    private void handleRxResponse(String uuid) {
        if (uuid.equalsIgnoreCase("A000FEE0-0047-005A-0052-6D6F62696B65")) {
            BleLog.debug("Rx response!");
            // 将下一包Rx数据发送给锁端，直到全部发送成功
            if (BleManager.getInstance().getPacketIndex() >= BleManager.getInstance().getPacketQueue().size()) {
                BleLog.info("---> Rx 包发送完毕!");
                // 重置Timeout 处理
                BleManager.getInstance().getRxTask().cancelTimer();
                if (BleManager.getInstance().getTxRecCallback() != null) {
                    BleManager.getInstance().getTxRecCallback().onResult(TxRecType.DATA_DELIVERED);
                }
            } else {
                BleManager.getInstance().sendRxPacket(bleController.getDeviceAddress());
            }
        }
    }

    /**
     * Returns false for null, so callers need no separate null check.
     */
    private static boolean hasMinLength(byte[] value, int minLength) {
        return value != null && value.length >= minLength;
    }

    /**
     * Reached right after service discovery. No challenge is exchanged here, so the connection is
     * reported as soon as it completes.
     */
    private void onAuthSucceeded() {
        BleLog.info("对于 Acme App Always 不鉴权，连接成功...");
        notifyConnected();
    }

    /**
     * MAC mode reports null, since the caller already knows the address. Bike-id mode reports the
     * address taken from the scan record.
     */
    private void notifyConnected() {
        if (bleController.isConnectByMac()) {
            if (BleManager.getInstance().getConnectCallback() != null)
                BleManager.getInstance().getConnectCallback().onResult((Object) null);
        } else {
            DeviceAddress deviceAddress = new DeviceAddress(bleController.getDeviceAddress());
            if (BleManager.getInstance().getConnCallback() != null)
                BleManager.getInstance().getConnCallback().onResult(deviceAddress);
        }
    }
}
