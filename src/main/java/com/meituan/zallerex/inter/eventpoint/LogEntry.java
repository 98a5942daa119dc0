/*
 * Fixed set of log events for the Bluetooth unlock flow. Each event has a request flag, a name
 * handed to listeners, and content that is either empty or an error code. Several constants share
 * a name and differ only in content, such as a success and its failure code. Enum constants are
 * singletons, so the setters and setExtras change state seen by every user of that constant.
 */
package com.meituan.zallerex.inter.eventpoint;

import java.util.HashMap;

public enum LogEntry {
    REQUEST_UNLOCK_SUCCESS(false, "REQUEST_UNLOCK_SUCCESS", ""),
    GET_BLUETOOTH_DATA(false, "GET_BLUETOOTH_DATA", ""),
    BLUETOOTH_OPEN(true, "BLUETOOTH_STATUS", ""),
    START_BLUETOOTH_SCAN_START(true, "START_BLUETOOTH_SCAN", ""),
    SCAN_FOUND_FIRST_DEVICE(false, "FIND_FIRST_DEVICE", ""),
    SCAN_FAILURE(false, "SCAN_FAILURE", ""),
    FINISH_BLUETOOTH_DEVICE_NONE(false, "FINISH_BLUETOOTH_DEVICE", "45001"),
    FINISH_BLUETOOTH_DEVICE(false, "FINISH_BLUETOOTH_DEVICE", ""),
    FINISH_CONNECT_BLUETOOTH_DEVICE(false, "FINISH_CONNECT_BLUETOOTH_DEVICE", ""),
    FINISH_DISCOVER_SERVICE(true, "FINISH_DISCOVER_SERVICE", ""),
    SUBSCRIBE_SERVICE(true, "SUBSCRIBE_SERVICE", ""),
    FINISH_HAND_SHAKE(false, "FINISH_HAND_SHAKE", ""),
    FINISH_SEND_UNLOCK_REQUEST(true, "FINISH_SEND_UNLOCK_REQUEST", ""),
    FINISH_RECEIVE_LOCK_DATA(false, "FINISH_RECEIVE_LOCK_DATA", ""),
    FINISH_RECEIVE_UNLOCK_ACK_DATA(false, "FINISH_RECEIVE_UNLOCK_ACK_DATA", ""),
    FINISH_SEND_ACK_DATA_TO_LOCK(true, "FINISH_SEND_ACK_DATA_TO_LOCK", ""),

    STOP_BLUETOOTH_SCAN(false, "STOP_SCAN", ""),
    SCAN_FOUND_FIRST_ZALLEREX_DEVICE(false, "FIND_FIRST_ZALLEREX_DEVICE", ""),
    /**
     * Each failure variant reuses its success variant's name and puts the TimerEvent code in the
     * content as text; for example, 40001 equals ERROR_BLUETOOTH_STATUS and 60001 equals
     * ERROR_CONNECT_DEVICE.
     */
    BLUETOOTH_STATUS_FAILED(true, "BLUETOOTH_STATUS", "40001"),
    BLUETOOTH_STATUS(true, "BLUETOOTH_STATUS", ""),
    FINISH_BLUETOOTH_DEVICE_FAILED(false, "FINISH_BLUETOOTH_DEVICE", "50001"),
    FINISH_CONNECT_BLUETOOTH_DEVICE_FAILED(false, "FINISH_CONNECT_BLUETOOTH_DEVICE", "60001"),
    FINISH_DISCOVER_SERVICE_FAILED(true, "FINISH_DISCOVER_SERVICE", "70001"),
    FINISH_HAND_SHAKE_FAILED(false, "FINISH_HAND_SHAKE", "90001"),
    FINISH_SEND_UNLOCK_REQUEST_FAILED(true, "FINISH_SEND_UNLOCK_REQUEST", "100001"),
    /**
     * Both reply failures share the name FINISH_RECEIVE_UNLOCK_REPLY and differ only by code,
     * 110001 versus 120001.
     */
    FINISH_SEND_UNLOCK_REQUEST_ACK_FAILED(false, "FINISH_RECEIVE_UNLOCK_REPLY", "110001"),
    FINISH_SEND_UNLOCK_REQUEST_ACK_ALL_FAILED(false, "FINISH_RECEIVE_UNLOCK_REPLY", "120001"),;
    /**
     * Null until setExtras is called.
     */
    private HashMap<String, String> extras;
    private String entryName;
    private String entryContent;
    /**
     * The constructor always replaces this initial value.
     */
    private boolean isRequest = true;

    public HashMap<String, String> getExtras() {
        return extras;
    }

    /**
     * False for both a null map and an empty map, so callers need only this one check.
     */
    public boolean hasExtras() {
        return extras != null && !extras.isEmpty();
    }

    /**
     * Stores the given map as is and returns this constant, so a call can be chained straight into
     * a log call.
     */
    public LogEntry setExtras(HashMap<String, String> extras) {
        this.extras = extras;
        return this;
    }

    LogEntry(boolean isRequest,String entryName, String entryContent) {
        this.isRequest = isRequest;
        this.entryName = entryName;
        this.entryContent = entryContent;
    }

    public String getEntryName() {
        return entryName;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public String getEntryContent() {
        return entryContent;
    }

    public void setEntryContent(String entryContent) {
        this.entryContent = entryContent;
    }

    public boolean isRequest() {
        return isRequest;
    }

    public void setRequest(boolean request) {
        isRequest = request;
    }

    /**
     * True when this entry's name equals the name of SCAN_FAILURE, SCAN_FOUND_FIRST_DEVICE,
     * SCAN_FOUND_FIRST_ZALLEREX_DEVICE or STOP_BLUETOOTH_SCAN. Names are compared rather than
     * constants, and a name set to null by setEntryName makes this throw.
     */
    public boolean isNewScanEventLog(){
        return getEntryName().equals(SCAN_FAILURE.entryName)||getEntryName().equals(SCAN_FOUND_FIRST_DEVICE.entryName)||getEntryName().equals(SCAN_FOUND_FIRST_ZALLEREX_DEVICE.entryName)||getEntryName().equals(STOP_BLUETOOTH_SCAN.entryName);
    }
}
