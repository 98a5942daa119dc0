/*
 * Finds the GATT services and characteristics of the controller's connected device and keeps
 * references to them for the rest of the SDK. dispatchServices sorts the discovered service list
 * into the services map by UUID and parses the device-info service at once. initUartService and
 * initOtaService later look their service up in that map, so they depend on dispatchServices
 * having run; otherwise they log a warning and return. initAuthProfile queries the auth service
 * directly instead. Each init step records the characteristics it recognises and asks the
 * controller to enable notifications on the notify characteristic.
 */
package com.zallerex.blesdk.impl;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.meituan.zallerex.inter.TimerEvent;
import com.zallerex.blesdk.common.BleLog;
import com.zallerex.blesdk.common.BleUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class GattProfile {
    private boolean authReady = false;
    private boolean infoReady = false;
    private boolean uartReady = false;
    private boolean otaReady = false;
    private boolean notifyEnabled = false;
    private boolean busy = false;
    /**
     * Keyed by short role names: "auth", "log", "uart", "time", "op", "calibrate" and "ota". A put
     * under an existing key replaces the stored service. A get for a service the device lacks
     * returns null, which the UART and OTA init methods check for.
     */
    private Map<String, BluetoothGattService> services = new HashMap<>();
    /**
     * Each characteristic field stays null until its init method sees a matching UUID. If the same
     * UUID appears again, the later characteristic overwrites the earlier one.
     */
    private BluetoothGattCharacteristic authChar;
    private BluetoothGattCharacteristic authNotifyChar;

    /**
     * Filled by initUartService; only uartTx is handed out, through getUartTx.
     */
    private BluetoothGattCharacteristic uartTx;
    private BluetoothGattCharacteristic uartRx;

    private BluetoothGattCharacteristic infoModel;
    private BluetoothGattCharacteristic infoFirmware;
    private BluetoothGattCharacteristic infoHardware;
    private BluetoothGattCharacteristic infoSoftware;
    private BluetoothGattCharacteristic infoManufacturer;
    private BluetoothGattCharacteristic infoSystemId;
    /**
     * Filled by initOtaService. OtaSender writes every OTA command through otaChar, so that init
     * has to run before any OTA write.
     */
    private BluetoothGattCharacteristic otaChar;
    private BluetoothGattCharacteristic otaNotifyChar;

    /**
     * Asks the controller for the auth service by fixed UUID on its current MAC, rather than
     * searching the discovered list. When the device has no such service, nothing is stored;
     * otherwise the service is kept under "auth" and its characteristics are recorded.
     */
    void initAuthProfile() {
        UUID authServiceId = UUID.fromString("A000FAA1-0047-005A-0052-6D6F62696B65");
        BluetoothGattService authService = BleManager.getInstance().getController().getService(BleManager.getInstance()
                .getController().getMac(), authServiceId);
        if (authService == null) {
            BleLog.info("没有发现 Auth 服务, 无需 Authentication!");
        } else {
            BleLog.info("发现 Auth 服务, initAuthGattProfile, 准备 Authentication ...");
            services.put("auth", authService);

            initAuthService(authService);
        }
    }

    /**
     * Gets the discovered services for the controller's MAC and stores each recognised one under
     * its role name. Unknown UUIDs are ignored, and an empty list stores nothing. Only the
     * device-info service is parsed here; the others wait for their own init call.
     */
    void dispatchServices() {
        List<BluetoothGattService> serviceList = BleManager.getInstance().getController().getServices(BleManager
                .getInstance().getController().getMac());
        if (serviceList != null) {
            for (BluetoothGattService BleGattService : serviceList) {
                // UUID.toString() gives lowercase hex, so the uppercase constants below are
                // matched with equalsIgnoreCase. This local String named UUID shadows
                // java.util.UUID inside the loop.
                String UUID = BleGattService.getUuid().toString();

                if ("A000FAA5-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(UUID)) {//deviceInfoService
                    initInfoService(BleGattService);

                } else if ("A000FAA3-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(UUID)) {//log service
                    services.put("log", BleGattService);

                } else if ("A000FAA0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(UUID)) {//uart service
                    services.put("uart", BleGattService);
                } else if ("A000FAA4-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(UUID)) {//time service
                    services.put("time", BleGattService);
                } else if ("A000FAA6-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(UUID)) {//op service
                    services.put("op", BleGattService);
                } else if ("A000FAA6-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(UUID)) {//calibrate service
                    services.put("calibrate", BleGattService);
                } else if ("A000FAA2-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(UUID)) {//ota service
                    services.put("ota", BleGattService);
                }
            }

        } else {
            // Only a null list is treated as a failure here: the connect callback receives
            // ERROR_DISCOVER_SERVICE.
            BleLog.warn("GATT_NO_SERVICE_MSG");
            BleManager.getInstance().getConnectCallback().onTimer(TimerEvent.create(TimerEvent.ERROR_DISCOVER_SERVICE));
        }
    }

    /**
     * Records the auth write characteristic and the auth notify characteristic. Notifications on
     * the notify one are enabled as soon as it is found, and the boolean returned by enableNotify
     * is not checked.
     */
    private void initAuthService(BluetoothGattService bleGattService) {
        BleLog.debug("发现服务, initAuthService, initializing...");

        List<BluetoothGattCharacteristic> chars = bleGattService.getCharacteristics();
        for (BluetoothGattCharacteristic character : chars) {
            String charUuid = character.getUuid().toString();
            if ("A000A1E0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(charUuid)) {
                setAuthChar(character);

            } else if ("A000A1E1-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(charUuid)) {
                setAuthNotifyChar(character);
                BleManager.getInstance().getController().enableNotify(BleManager.getInstance().getController().getMac
                        (), character);
            }
        }

        // Holds the calling thread for 500 ms before returning, so calling this on the main thread
        // stalls that thread for half a second.
        BleUtil.sleepMillis(500);

        BleLog.debug("发现服务, initAuthService, completed!");
    }

    /**
     * Only records the six device-info characteristics; no notification is enabled and nothing is
     * read here.
     */
    private void initInfoService(BluetoothGattService bleGattService) {
        BleLog.debug("发现服务, initInfoService, initializing...");

        List<BluetoothGattCharacteristic> chars = bleGattService.getCharacteristics();
        for (BluetoothGattCharacteristic character : chars) {
            String charUuid = character.getUuid().toString();
            if ("A000A5E0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(charUuid)) {
                setInfoModel(character);

            } else if ("A000A5E1-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(charUuid)) {
                setInfoFirmware(character);

            } else if ("A000A5E2-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(charUuid)) {
                setInfoHardware(character);

            } else if ("A000A5E3-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(charUuid)) {
                setInfoSoftware(character);

            } else if ("A000A5E4-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(charUuid)) {
                setInfoManufacturer(character);

            } else if ("A000A5E5-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(charUuid)) {
                setInfoSystemId(character);

            }
        }

        BleLog.debug("发现服务, initInfoService, completed!");
    }

    /**
     * Needs dispatchServices to have stored the "uart" service first. Unlike the auth and OTA
     * variants, a failed enableNotify on the receive characteristic is reported as ERROR_SEND_DATA
     * to the transmit/receive callback, if one is set. The loop continues either way.
     */
    void initUartService() {
        BluetoothGattService bleGattService = getServices().get("uart");
        if (bleGattService == null) {
            BleLog.warn("bleGattService == null in initUartService()");
            return;
        }
        BleLog.debug("发现服务, initUartService, initializing...");

        List<BluetoothGattCharacteristic> chars = bleGattService.getCharacteristics();
        for (BluetoothGattCharacteristic character : chars) {
            String charUuid = character.getUuid().toString();
            if ("A000FEE0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(charUuid)) {
                setUartTx(character);

            } else if ("A000FEE1-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(charUuid)) {
                setUartRx(character);

                if (!BleManager.getInstance().getController().enableNotify(BleManager.getInstance().getController()
                        .getMac(), character)) {
                    if (BleManager.getInstance().getTxRecCallback() != null) {
                        BleManager.getInstance().getTxRecCallback().onTimer(TimerEvent.create(TimerEvent
                                .ERROR_SEND_DATA));
                    }
                }
            }
        }

        BleUtil.sleepMillis(500);

        BleLog.debug("发现服务, initUartService, completed!");
    }


    /**
     * Follows the same pattern for the "ota" service. It records the command characteristic and
     * enables notifications on the response characteristic. OtaSender calls this after each
     * reconnect, before anything is written through getOtaChar.
     */
    public void initOtaService() {
        BluetoothGattService bleGattService = getServices().get("ota");
        if (bleGattService == null) {
            BleLog.warn("bleGattService == null in initOTAService()");
            return;
        }
        BleLog.debug("发现服务, initOTAService, initializing...");

        List<BluetoothGattCharacteristic> chars = bleGattService.getCharacteristics();
        for (BluetoothGattCharacteristic character : chars) {
            String charUuid = character.getUuid().toString();
            if ("A000A2E0-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(charUuid)) {
                setOtaChar(character);

            } else if ("A000A2E1-0047-005A-0052-6D6F62696B65".equalsIgnoreCase(charUuid)) {
                setOtaNotifyChar(character);

                BleManager.getInstance().getController().enableNotify(BleManager.getInstance().getController().getMac
                        (), character);
            }
        }

        // Another fixed 500 ms wait before returning, which also delays the OTA step the caller
        // runs next.
        BleUtil.sleepMillis(500);

        BleLog.debug("发现服务, initOTAService, completed!");
    }

    /**
     * Returns the map itself, not a copy, so callers see, and can change, the entries this profile
     * uses.
     */
    public Map<String, BluetoothGattService> getServices() {
        return services;
    }

    public void setAuthReady(boolean authReady) {
        this.authReady = authReady;
    }

    public void setInfoReady(boolean infoReady) {
        this.infoReady = infoReady;
    }

    public void setUartReady(boolean uartReady) {
        this.uartReady = uartReady;
    }

    public void setOtaReady(boolean otaReady) {
        this.otaReady = otaReady;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setAuthChar(BluetoothGattCharacteristic authChar) {
        this.authChar = authChar;
    }

    public void setAuthNotifyChar(BluetoothGattCharacteristic authNotifyChar) {
        this.authNotifyChar = authNotifyChar;
    }

    public BluetoothGattCharacteristic getUartTx() {
        return uartTx;
    }

    public void setUartTx(BluetoothGattCharacteristic uartTx) {
        this.uartTx = uartTx;
    }

    public void setUartRx(BluetoothGattCharacteristic uartRx) {
        this.uartRx = uartRx;
    }

    public void setInfoModel(BluetoothGattCharacteristic infoModel) {
        this.infoModel = infoModel;
    }

    public void setInfoFirmware(BluetoothGattCharacteristic infoFirmware) {
        this.infoFirmware = infoFirmware;
    }

    public void setInfoHardware(BluetoothGattCharacteristic infoHardware) {
        this.infoHardware = infoHardware;
    }

    public void setInfoSoftware(BluetoothGattCharacteristic infoSoftware) {
        this.infoSoftware = infoSoftware;
    }

    public void setInfoManufacturer(BluetoothGattCharacteristic infoManufacturer) {
        this.infoManufacturer = infoManufacturer;
    }

    public void setInfoSystemId(BluetoothGattCharacteristic infoSystemId) {
        this.infoSystemId = infoSystemId;
    }

    public BluetoothGattCharacteristic getOtaChar() {
        return otaChar;
    }

    public void setOtaChar(BluetoothGattCharacteristic otaChar) {
        this.otaChar = otaChar;
    }

    public void setOtaNotifyChar(BluetoothGattCharacteristic otaNotifyChar) {
        this.otaNotifyChar = otaNotifyChar;
    }
}
