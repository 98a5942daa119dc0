/*
 * Hands a failure or timeout to a TimerCallback as an optional TimerType plus a numeric code taken
 * from the constants below. Several constants share one value, so a listener that must tell them
 * apart also has to look at the timer type when it is set.
 */
package com.meituan.zallerex.inter;

public class TimerEvent {
    public static final int ERROR_CONNECT_DEVICE = 60001;
    public static final int ERROR_BLUETOOTH_STATUS = 40001;
    public static final int ERROR_FIND_DEVICE = 50001;
    public static final int ERROR_DISCOVER_SERVICE = 70001;
    /**
     * Same value as ERROR_DISCOVER_SERVICE and ERROR_ENABLE_NOTIFY.
     */
    public static final int ERROR_SUBSCRIBE_SERVICE = 70001;
    public static final int ERROR_ENABLE_NOTIFY = 70001;
    public static final int ERROR_SEND_DATA = 80001;
    public static final int ERROR_HAND_SHAKE = 90001;
    /**
     * Same value as ERROR_HAND_SHAKE.
     */
    public static final int ERROR_RECEIVE_DATA = 90001;
    /**
     * Same value as ERROR_CONNECT_DEVICE.
     */
    public static final int ERROR_CONNECT_TIMEOUT = 60001;
    public static final int ERROR_UNKNOWN = -3;
    public static final int ERROR_SEND_UNLOCK_REQUEST = 100001;
    public static final int ERROR_UNLOCK_ACK_ALL = 120001;
    public static final int ERROR_UNLOCK_ACK = 110001;
    /**
     * Why the lock turned down or failed a firmware update.
     */
    public static final int OTA_CONFLICT_MSG = 130001;
    public static final int OTA_LOW_BATTERY_MSG = 130002;
    public static final int OTA_UNLOCKED_MSG = 130003;
    public static final int OTA_UNKOWN_REJECT_MSG = 130004;
    public static final int OTA_FAIL_MSG = 130005;


    /**
     * Null after the one-argument constructor or create, until setTimerType is called.
     */
    TimerType timerType;
    /**
     * Both constructors assign code, so the -1 default never survives construction.
     */
    int code = -1;

    public TimerEvent(int code) {
        this.code = code;
    }

    public TimerEvent(TimerType type, int code) {
        this.timerType = type;
        this.code = code;
    }

    public void setTimerType(TimerType timerType) {
        this.timerType = timerType;
    }

    public final int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Same as new TimerEvent(code), so timerType stays null.
     */
    public static TimerEvent create(int code) {
        return new TimerEvent(code);
    }
}
