/*
 * Turns an Android CountDownTimer into a one-shot timeout. Its length comes from a numeric kind,
 * and when it expires it becomes a TimerEvent handed to the TimerCallback given at construction.
 * Callers set a TimerType and then call startByKind, or call restart, which cancels, sets the new
 * type and starts again. On expiry, onFinish maps kind and type to an error code and writes
 * event-point log entries. Depending on the case it also stops a scan, marks the connection not
 * connected or runs the CompletionCallback, and it always ends by notifying the listener. Only
 * kinds 0 and 2 pick specific codes; other kinds report ERROR_UNKNOWN.
 */
package com.zallerex.blesdk.impl;

import android.os.CountDownTimer;

import com.meituan.zallerex.inter.TimerCallback;
import com.meituan.zallerex.inter.TimerEvent;
import com.meituan.zallerex.inter.TimerType;
import com.meituan.zallerex.inter.eventpoint.LogEntry;
import com.meituan.zallerex.inter.eventpoint.LogEventSender;
import com.zallerex.blesdk.BleSdk;
import com.zallerex.blesdk.callback.CompletionCallback;
import com.zallerex.blesdk.common.BleLog;
import com.zallerex.blesdk.common.BleUtil;

public class BleTimer {
    /**
     * Read only when the timer fires, so changing the type while the timer runs changes the code
     * that gets reported.
     */
    private TimerType timerType;
    /**
     * Fixed at construction; it picks both the duration in startByKind and the branch taken in
     * onFinish.
     */
    private int timerKind;
    private CountDownTimer timer;
    /**
     * Run on expiry only for kind 2 with type TX or TX_PART_RECEIVE; when it is null, that step is
     * skipped.
     */
    private CompletionCallback callback;
    private int timeoutMs;
    private TimerCallback listener;

    public BleTimer(int timerKind, TimerCallback listener) {
        this.timerKind = timerKind;
        this.listener = listener;
    }

    /**
     * Kinds 0 and 2 give 10 s, kind 1 gives 3 s and kind 3 gives 30 s. Any other kind keeps
     * whatever timeoutMs already held (0 on a fresh instance) and starts with that.
     */
    public void startByKind() {
        switch (timerKind) {
            case 0:
                timeoutMs = 10000;
                break;

            case 1:
                timeoutMs = 3000;
                break;

            case 2:
                timeoutMs = 10000;
                break;

            case 3:
                timeoutMs = 30000;
                break;
        }

        startTimer(timeoutMs);
    }

    public void startTimer(int timeoutMs) {
        // Ticks every second, but onTick is empty, so only onFinish has an effect. The field is
        // replaced without cancelling the timer it held before, which is why restart calls
        // cancelTimer first.
        timer = new CountDownTimer(timeoutMs, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                BleLog.warn("Timer out fired!");
                // Starts as ERROR_UNKNOWN, and any kind/type pair not matched below keeps that
                // code. For example, kind 2 with no type set reports ERROR_UNKNOWN.
                TimerEvent response = new TimerEvent(TimerEvent.ERROR_UNKNOWN);
                if (timerType != null)
                    response.setTimerType(timerType);
                if (timerKind == 0) {
                    // Kind 0 covers scanning and connecting. A SCAN type means no device was
                    // found, so the controller's scan is stopped; any other type counts as a
                    // connect timeout. In both cases the shared connection state drops to
                    // NOT_CONNECTED.
                    if (timerType == TimerType.SCAN) {
                        response.setCode(TimerEvent.ERROR_FIND_DEVICE);
                        BleSdk.getEventPoint();
                        // LogEventSender.enabled chooses which of the two scan-failure entries is
                        // logged.
                        if (LogEventSender.enabled) {
                            BleSdk.getEventPoint().log(LogEntry.FINISH_BLUETOOTH_DEVICE_FAILED);
                        } else {
                            BleSdk.getEventPoint().log(LogEntry.FINISH_BLUETOOTH_DEVICE_NONE);
                        }
                        if (BleManager.getInstance().getController() != null) {
                            BleManager.getInstance().getController().stopScan();
                        }
                    } else {
                        response.setCode(TimerEvent.ERROR_CONNECT_TIMEOUT);
                    }
                    BleUtil.setState(BleUtil.connState.NOT_CONNECTED);
                } else if (timerKind == 2) {
                    // Kind 2 guards a request/reply exchange, and the type names the stage that
                    // ran out of time.
                    if (timerType == TimerType.RX) {
                        response.setCode(TimerEvent.ERROR_SEND_UNLOCK_REQUEST);
                        BleSdk.getEventPoint().log(LogEntry.FINISH_SEND_UNLOCK_REQUEST_FAILED);
                    } else if (timerType == TimerType.TX) {
                        response.setCode(TimerEvent.ERROR_UNLOCK_ACK);
                        BleSdk.getEventPoint().log(LogEntry.FINISH_SEND_UNLOCK_REQUEST_ACK_FAILED);
                        // Only the two acknowledgement stages run the completion callback; RX and
                        // TX_ENABLED do not.
                        if (callback != null)
                            callback.onComplete();
                    } else if (timerType == TimerType.TX_PART_RECEIVE) {
                        response.setCode(TimerEvent.ERROR_UNLOCK_ACK_ALL);
                        BleSdk.getEventPoint().log(LogEntry.FINISH_SEND_UNLOCK_REQUEST_ACK_ALL_FAILED);
                        if (callback != null)
                            callback.onComplete();
                    } else if (timerType == TimerType.TX_ENABLED) {
                        response.setCode(TimerEvent.ERROR_SEND_DATA);
                    }
                }

                // The listener is notified last, after logging and state changes; with no listener
                // the timeout is only logged.
                if (listener != null) {
                    listener.onTimer(response);
                }
            }
        };

        timer.start();
    }


    /**
     * Does nothing before the first start, because no timer exists yet.
     */
    void cancelTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Starts the timeout over under the given type, for when part of the awaited answer arrived.
     */
    void restart(TimerType type) {
        cancelTimer();
        setTimerType(type);
        startByKind();
    }

    public void setCallback(CompletionCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns this, so the type can be set in the same expression that creates the timer.
     */
    public BleTimer setTimerType(TimerType type) {
        this.timerType = type;
        return this;
    }

}
