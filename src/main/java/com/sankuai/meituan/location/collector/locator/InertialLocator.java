/*
 * Produces inertial (dead-reckoning) locations while GPS is lost. After start registers the GPS
 * listener, each valid gps-provider fix (nonzero coordinates with a bearing) is kept as the start
 * point. On GPS loss, the inertial sensor starts from that fix if it is 0–15 seconds old, and a
 * timeout message is queued. Regaining the signal, or the timeout firing, stops the sensor and
 * clears both the started flag and the timeout. Sensor output is tagged with step and type extras
 * and passed to reportLocation.
 */
package com.sankuai.meituan.location.collector.locator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meituan.android.common.locate.megrez.MegrezManager;
import com.meituan.android.common.locate.reporter.LocatePrefs;
import com.sankuai.meituan.location.collector.LocationCollector;
import com.meituan.android.common.locate.megrez.library.gps.GpsStatusListener;
import com.sankuai.meituan.location.collector.locator.gps.NewGpsDetector;
import com.sankuai.meituan.location.collector.locator.megrez.MegrezInertialLocator;
import com.sankuai.meituan.location.collector.utils.CollectorLog;

/**
 * 惯导定位采集
 * GPS 丢失后以最近的有效 GPS 点启动惯导，
 * GPS 恢复或超时后停止。
 */
public class InertialLocator extends LocatorBase{

    // 第1次出现GPS丢失后,启动惯导后的持续时间,默认5分钟
    private long inertDuration = 5 * 60 * 1000;
    /**
     * Set once in the constructor. Together with a non-null sensor, it decides isAvailable, which
     * gates start and stop.
     */
    private boolean megrezReady;  //meg核心包是否就绪
    private InertialSensor inertialSensor;

    /**
     * Prevents a second sensor start during one GPS loss. It is cleared by stopInertial and by
     * each start call.
     */
    private boolean started = false;
    /**
     * Holds the latest valid GPS fix. It is never cleared, so its age is checked again when GPS is
     * lost.
     */
    private Location startLocation;

    /**
     * The no-argument Handler binds to the constructing thread's Looper. Message 1 is queued by
     * tryStartInertial with an inertDuration delay and removed by stopInertial.
     */
    private Handler timeoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                stopInertial("TimeOut");
                CollectorLog.log("InertialLocator end collect because timeout");
            }
        }
    };

    private GpsStatusListener gpsListener = new GpsStatusListener(){

        @Override
        public void onGpsLost() {
            CollectorLog.log("InertialLocator onGpsLost");
            tryStartInertial();
        }

        @Override
        public void onGpsSignalGot() {
            CollectorLog.log("InertialLocator onGpsGot");
            stopInertial("GpsNotLost");
        }

        @Override
        public void onLocation(Location loc) {
            if (loc == null) {
                return;
            }
            // Only fixes from the "gps" provider may become the start point. Network results are
            // dropped.
            if (!"gps".equals(loc.getProvider())) {
                CollectorLog.log("InertialLocator network result ,result");
                return;
            }
            if(isValidLocation(loc)){
                CollectorLog.log("InertialLocator onNewGpsLocationGot,is Valid Start Location");
                startLocation = loc;
            }
        }
    };

    private InertialSensor.InertialListener inertialListener = new InertialSensor.InertialListener(){

        @Override
        public void onInertialLocation(Location location) {
            // A location without an extras bundle cannot carry the step 5 and type 4 tags, so it
            // is not reported.
            if (location.getExtras() == null) {
                return;
            }
            location.getExtras().putInt("step", 5);
            location.getExtras().putInt("type", 4);
            CollectorLog.log("InertialLocator inert msg got");
            reportLocation(location);
        }
    };
    private NewGpsDetector gpsDetector ;

    /**
     * The GPS detector runs on the calling thread's Looper. The sensor is built only when the
     * megrez module is ready; otherwise start and stop do nothing.
     */
    public InertialLocator(Context context) {
        super();
        gpsDetector = new NewGpsDetector(context, Looper.myLooper());
        megrezReady = MegrezManager.isReady();
        CollectorLog.log("InertialLocator isMegrezModuleReady:" + megrezReady);
        if (megrezReady) {
            inertialSensor = new MegrezInertialLocator(context, this);
            inertialSensor.setListener(inertialListener);
        } else {
            CollectorLog.log("InertialLocator megrez module not ready");
        }
    }

    @Override
    public boolean isAvailable() {
        return megrezReady && inertialSensor != null;
    }

    @Override
    protected int start() {
        // Every path returns 4, so the return value does not signal success. start only arms the
        // GPS listener; the sensor starts later in tryStartInertial.
        if (!isAvailable()) {
            CollectorLog.log("InertialLocator megrez not ready,not onStart");
            return 4;
        }

        if(inertialSensor == null){
            return 4;
        }

        if(!inertialSensor.isAvailable()){
            CollectorLog.log("InertialLocator lack of core sensor,so not start the inertialLocator");
            return 4;
        }
        loadInertDuration();
        started = false;
        CollectorLog.log("InertialLocator  onStart");
        gpsDetector.addListener(gpsListener);
        return 4;
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void stop() {
        // Stops the sensor directly instead of going through stopInertial, so the started flag and
        // any queued timeout are left as they are.
        if (!isAvailable()) {
            CollectorLog.log("InertialLocator megrez not ready,not onStop");
            return;
        }
        gpsDetector.removeListener(gpsListener);
        gpsDetector.stopDetection();
        try {
            if(inertialSensor != null){
                inertialSensor.stop("DefaultCondition");
            }
        } catch (Throwable e) {
            CollectorLog.logError(getClass(), e);
        }
        CollectorLog.log("InertialLocator  onStop");
    }

    private boolean isValidLocation(Location loc){
        // A zero latitude or longitude is treated as unset. A fix without a bearing is also
        // rejected.
        if(loc  != null && loc.getLatitude() != 0 && loc.getLongitude() != 0 && loc.hasBearing()){
            return true;
        }
        return false;
    }

    public void tryStartInertial() {
        if (started) {
            return;
        }

        if(!isValidLocation(startLocation)){
            CollectorLog.log("InertialLocator no valid start loc,no tryStartInertial.");
            return;
        }
        // A fix taken 10 s ago gives a gap of 10000, which is within 15000, so the sensor starts.
        // A fix 20 s old, or a fix stamped ahead of the device clock (negative gap), is only
        // logged.
        long gap = System.currentTimeMillis() - startLocation.getTime();
        boolean startOK = false;
        if(gap <= 15 * 1000 && gap >= 0){
            try {
                startOK = inertialSensor.start(startLocation);
            } catch (Throwable e) {
                CollectorLog.logError(getClass(), e);
            }
            // A failed start still goes through stopInertial, so the sensor is told to stop and
            // the started flag stays false.
            if(!startOK){
                CollectorLog.log("InertialLocator stop inertial because not start ok");
                stopInertial("DefaultCondition");
                return;
            }
            started = true;
            timeoutHandler.sendEmptyMessageDelayed(1, inertDuration);
            CollectorLog.log("InertialLocator tryStartInertial OK"
                    +"startLocation:" + startLocation.getLatitude() + "," + startLocation.getLongitude()
                    +"hasBearing:" + startLocation.hasBearing()
            );
            return;
        }

        CollectorLog.log("InertialLocator gps startloc timeout,no tryStartInertial.");
    }

    public void stopInertial(String reason){
        // Clearing the flag and the timeout first lets a later GPS loss start again, even if the
        // sensor's stop call throws.
        started = false;
        timeoutHandler.removeMessages(1);
        try{
            inertialSensor.stop(reason);
        }catch (Throwable e) {
            CollectorLog.logError(getClass(), e);
        }
    }

    /**
     * Reads coll_inert_duration, defaulting to 300000 ms. If the preferences are null, the method
     * returns early and keeps the previous value. A stored value of 1 or less, or 0 after an
     * exception, falls back to 5 minutes; a stored 60000 gives a one-minute timeout.
     */
    private void loadInertDuration(){
        long duration = 0;
        try{
            SharedPreferences preferences = LocatePrefs.getPreferences(LocationCollector.getMyContext());
            if (preferences == null) {
                return;
            }
            duration = preferences.getLong("coll_inert_duration", 5 * 60 * 1000);
        }catch (Throwable e) {
            CollectorLog.logError(getClass(), e);
        }
        if(duration <= 1)
            inertDuration = 5 * 60 * 1000;
        else
            inertDuration = duration;
    }
}
