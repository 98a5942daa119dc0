/*
 * Runs a periodic liveness check on one executor thread shared by every instance. start resets the
 * pong clock and schedules the check. Each tick calls onPing, or calls onTimeout once no pong has
 * arrived for more than the timeout. onPong refreshes the clock, and stop cancels the schedule.
 */
package com.synovia.yiconnect.im.manager;

import com.synovia.yiconnect.im.common.SdkConstants;
import com.synovia.yiconnect.im.common.YILogger;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 心跳检测器. 定时发送ping, 如果在指定时间内没有收到pong, 则认为连接出现问题.
 */
abstract class HeartbeatTimer {

    /**
     * 心跳间隔时间. 单位是毫秒.
     */
    private final long pingInterval = 50000;

    /**
     * 超时时间. 单位是毫秒.
     */
    private final long timeout = 100000;

    private static final ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    /**
     * 超时时触发该方法
     */
    public abstract void onTimeout();

    /**
     * ping时触发该方法
     */
    public abstract void onPing();

    /**
     * 心跳定时任务. 当系统时间与上一次收到pong的时间相比超过指定的时间时, 触发{@link #onTimeout()}, 否则触发{@link #onPing()}
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();

            // 如果超时
            if (now - lastPongTime > timeout) {
                onTimeout();
            } else { // 否则发送ping
                onPing();
            }
        }
    };

    private long lastPongTime;

    private Future heartbeatFuture;

    /**
     * 当收到pong时调用此方法.
     */
    synchronized void onPong() {
        YILogger.errorUnless("===pong===", SdkConstants.logEnabled);
        lastPongTime = System.currentTimeMillis();
    }

    /**
     * 调用此方法开始自动发送ping. 如果已经开始了, 则会先停止.
     */
    synchronized void start() {
        // 如果已经调用过一次start了, 应该先停掉
        stop();

        // Resetting the clock keeps the first tick from timing out on a pong time left over from
        // before this start.
        lastPongTime = System.currentTimeMillis();

       heartbeatFuture = executor.scheduleAtFixedRate(heartbeatTask, pingInterval, pingInterval, TimeUnit.MILLISECONDS);
    }

    synchronized void stop() {
        if (heartbeatFuture != null) {
            // cancel(true) may interrupt a tick that is running. The field is kept, so a second
            // stop cancels the same future again with no effect.
            heartbeatFuture.cancel(true);
        }
    }

}
