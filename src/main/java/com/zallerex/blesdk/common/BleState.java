/*
 * Names the link's modes; BleConnection keeps the current one, starting at NORMAL.
 */
package com.zallerex.blesdk.common;

/**
 * The state of the connection to the lock: in normal use, or in one of the steps of a firmware
 * update (restart before sending, sending, sent, restart after sending).
 */
public enum BleState {
    NORMAL,
    OTA_PRE_SEND_RESTART,
    OTA_SEND_INPROGRESS,
    OTA_SEND_COMPLETE,
    OTA_POST_SEND_RESTART
}
