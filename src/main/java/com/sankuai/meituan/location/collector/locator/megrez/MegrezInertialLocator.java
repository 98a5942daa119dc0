/*
 * Adapts MegrezManager's inertial navigation to the InertialSensor interface. start seeds the
 * engine with a fix and heading, registers an error listener and begins a once-per-second poll.
 * Each poll pulls the engine's current location, converts it to an android Location with extras
 * and hands it to the listener from setListener. Error reason 1, whether it comes through the
 * listener or is flagged on a polled location, makes errorReporter stop inertial mode with
 * "InvalidTimestamp". The running flag makes repeated start or stop calls no-ops.
 */
package com.sankuai.meituan.location.collector.locator.megrez;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;

import com.meituan.android.common.locate.megrez.MegrezManager;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.sankuai.meituan.location.collector.locator.InertialLocator;
import com.sankuai.meituan.location.collector.locator.InertialSensor;
import com.sankuai.meituan.location.collector.utils.CollectorLog;

public class  MegrezInertialLocator implements InertialSensor {


    private InertialListener resultListener;
    private long startTime = 0;
    private long startElapsed = 0;
    private int stepCount ;

    private InertialLocator errorReporter;

    private boolean running = false;

    /**
     * Built without a Looper argument, so it runs on the Looper of the thread that constructs this
     * object. Message 1 re-posts itself 1000 ms later before polling, but only while running, so
     * stop ends the loop by clearing running and removing message 1.
     */
    Handler pollHandler = new Handler(){

        /**
         * Subclasses must implement this to receive messages.
         *
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                if(running) {
                    this.sendEmptyMessageDelayed(1, 1000);
                }
                retrieveAndSendLocation();
            }
        }
    };

    private MegrezErrorBridgeListener errorListener = new MegrezErrorBridgeListener() {
        @Override
        public void onNewErrorHappended(int errorReason) {

            CollectorLog.log("MegrezErrorBridgeListener onNewErrorHappend");
            // Errors arriving after stop are ignored, and only reason 1 leads to a stop request.
            if (!running) {
                return;
            }
            if (errorReason == 1) {
                errorReporter.stopInertial("InvalidTimestamp");
            }
        }
    };


    public MegrezInertialLocator(Context context, InertialLocator errorReporter ) {
        // powerManager supplies the screen state written into each location's extras.
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        this.errorReporter = errorReporter;
    }
    private PowerManager powerManager;

    public void retrieveAndSendLocation() {

        CollectorLog.log("MegrezInertialNav retriveAndSendLocation");
        InertialLocation inertialLocation = MegrezManager.getCurrentLocation();
        // A null location skips this tick, and the next poll tries again.
        if(inertialLocation == null) {
            CollectorLog.log("MegrezInertialNav retriveAndSendLocation GET null location");
            return;
        }
        if(inertialLocation.isExceptionHappend()) {
            CollectorLog.log("MegrezInertialNav detected exception happend,now stop");

            if( inertialLocation.getExceptionReason() == 1) {
                errorReporter.stopInertial("InvalidTimestamp");
            }
            return ;

        }


        Location location = buildLocation(inertialLocation);
        if(!isValidLocation(location)) {
            return;
        }

        CollectorLog.log("MegrezInertialNav retriveAndSendLocation get location:" + inertialLocation.getLatitude()+ "," +inertialLocation.getLongtitude());
        // setListener must have been called before start, because resultListener is used here
        // without a null check.
        resultListener.onInertialLocation(location);
    }

    private boolean isValidLocation(Location location) {
        if(location == null) {
            return false;
        }
        // A latitude or longitude of exactly 0 marks the location as unusable.
        if(location.getLongitude() == (double)0 || location.getLatitude() == (double)0) {
            return false;
        }
        return true;
    }

    public Location buildLocation(InertialLocation location) {
        Location locationResult = new Location("inert");
        locationResult.setLatitude(location.getLatitude());
        locationResult.setLongitude(location.getLongtitude());

        // Altitude is set, to -1000, only when the engine reports 0; otherwise no altitude is set
        // on the result.
        if(MegrezManager.getAltitude() == 0) {
           locationResult.setAltitude(-1000);
        }

        CollectorLog.log("MegrezInertialNav buildResultLocation:" + location.getLatitude()+ "," +location.getLongtitude() +"alt:"+locationResult.getAltitude());

        Bundle extra = new Bundle();
        try {
            // The time is extrapolated from the start fix; e.g. a start fix at 1,000,000 ms plus
            // 5,000 ms of elapsed realtime gives 1,005,000.
            extra.putLong("time", startTime + SystemClock.elapsedRealtime() - this.startElapsed);
            // stepCount is only reset to 0 in start, and the magnetic and pose values are
            // constants.
            extra.putInt("step_count", stepCount);
            extra.putFloatArray("magVector", new float[]{0f, 0f, 0f});
            extra.putInt("magAccuracy", 0);
            extra.putBoolean("isScreenOn", powerManager.isScreenOn());
            extra.putInt("phonePose", 100);

            locationResult.setExtras(extra);

        } catch (Throwable e) {
            CollectorLog.logError(this.getClass(),e);
        }

        return locationResult;
    }


    /**
     * Starts inertial navigation from the given location.
     * @param loc2d start location; its bearing is used as the initial heading
     */
    @Override
    public boolean start(Location loc2d)
    {
        // Returns false without restarting when already running.
        if(running) {
            return false;
        }

        running = true;
        CollectorLog.log("MegrezInertialNav start");

        startTime = loc2d.getTime();
        startElapsed = SystemClock.elapsedRealtime();
        stepCount = 0;

        double heading = 0;

        if(loc2d.hasBearing()) {
            heading = loc2d.getBearing();
            // Bearings in 0..360 are shifted to -180..180, so 270 becomes -90; without a bearing
            // the heading stays 0.
            if(heading > 180){
                heading -=360;
            }
        } else {
            CollectorLog.log("MegrezInertialNav error happen :heading has not set");
        }

        MegrezManager.addMegrezErrorListener(this.errorListener);

        boolean startRet = MegrezManager.start(loc2d, heading, 1);

        if(!startRet) {
            CollectorLog.log("MegrezInertialNav start failed exception," + startRet);
        }else {
            // Polling begins only when the engine accepted the start.
            pollHandler.sendEmptyMessage(1);
        }

        return startRet;
    }

    @Override
    public void stop(String stopReason) {
        if(!running) {
            return;
        }
        running = false;

        String json = MegrezManager.stop(stopReason);
        CollectorLog.log("MegrezInertialNav stop："+json);

        // Cancels the queued poll, and with running cleared no new poll is scheduled.
        pollHandler.removeMessages(1);
        MegrezManager.removeMegrezErrorListener(errorListener);
    }

    @Override
    public void setListener(InertialListener listener) {
        resultListener = listener;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
