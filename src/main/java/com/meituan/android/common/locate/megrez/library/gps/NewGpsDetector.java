/*
 * Watches passive location updates and GPS status events and turns them into listener callbacks.
 * Passive fixes go straight to listeners and may prompt a new status registration. Satellite
 * status events are reduced to an average SNR and a count of satellites above 25, which
 * GpsSignalJudge rates. Only changes between good and bad are dispatched. Both registrations are
 * first tried by a retry timer. GpsStatusRegistrar later renews the status listener when its
 * events stop arriving.
 */
package com.meituan.android.common.locate.megrez.library.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.meituan.android.common.locate.megrez.library.gps.algo.GpsSignalJudge;
import com.meituan.android.common.locate.megrez.library.gps.algo.MotionSample;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;
import com.meituan.android.common.locate.megrez.library.utils.RepeatingTimer;

import java.util.Iterator;

public class NewGpsDetector extends GpsDetectorBase {
    private RepeatingTimer retryTimer;
    private LocationManager locationManager;
    private GpsStatusRegistrar statusRegistrar;
    /**
     * Together with signalLost this makes dispatch edge-triggered. Starting bad and lost means the
     * first good reading reports signal got.
     */
    private boolean wasSignalGood = false;
    private boolean signalLost = true;
    private Location lastPassiveLocation;

    /**
     * With a null context every field stays null and nothing is registered. A null looper falls
     * back to the main looper, which then runs all callbacks and timers.
     */
    public NewGpsDetector(Context context, Looper looper) {
        MegrezLog.log("NewGpsDetector init start");
        if (context == null){
            return;
        }
        if (looper == null){
            looper = Looper.getMainLooper();
        }
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        statusRegistrar = new GpsStatusRegistrar(looper);
        startRetryTimer(looper);
        MegrezLog.log("NewGpsDetector init finish");
    }

    private void startRetryTimer(final Looper looper) {
        // The task reads retryTimer, which is assigned before start is called. Both registrations
        // are attempted on every run even if the first fails.
        retryTimer = new RepeatingTimer().setTask(new Runnable() {
            @Override
            public void run() {
                boolean success = true;
                try {
                    statusRegistrar.registerGpsStatusListener();
                } catch (PermissionLoseException ex) {
                    success = false;
                    MegrezLog.log("NewGpsDetector permission error,just wait to retry");
                }
                try {
                    registerPassiveListener(looper);
                    MegrezLog.log("NewGpsDetector gps status register ok");
                } catch (PermissionLoseException ex) {
                    success = false;
                    MegrezLog.log("NewGpsDetector permission error,just wait to retry");
                }

                // Only a PermissionLoseException counts as failure. Other errors are logged inside
                // the register methods and still end the retries.
                if (success) {
                    retryTimer.stop();
                    MegrezLog.log("NewGpsDetector no permission error,success gps register");
                }
            }
        }).setIntervalMs(10000).setMaxRuns(5);
        retryTimer.start();
    }

    @Override
    protected String getLogTag() {
        return "NewGpsDetector ";
    }

    @SuppressLint("MissingPermission")
    private void registerPassiveListener(Looper looper) throws PermissionLoseException {
        try {
            // Removing first keeps repeated retries from registering the same listener twice.
            locationManager.removeUpdates(passiveListener);
        } catch (Throwable t) {
            MegrezLog.logThrowable(t);
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0,0, passiveListener, looper);
        } catch (SecurityException e) {
            MegrezLog.logThrowable(e);
            // Turned into a checked exception so the retry timer knows to try again.
            throw new PermissionLoseException();
        } catch (Throwable t) {
            MegrezLog.logThrowable(t);
        }
    }

    private LocationListener passiveListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            MegrezLog.log("NewGpsDetector new passive gps got");
            lastPassiveLocation = location;
            dispatchLocation(location);
            statusRegistrar.onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        @Override
        public void onProviderEnabled(String s) {}

        @Override
        public void onProviderDisabled(String s) {}
    };

    @SuppressLint("MissingPermission")
    private void checkSignal() {
        try {
            // Passing null asks the manager for a fresh GpsStatus object.
            GpsStatus gpsStatus = locationManager.getGpsStatus(null);
            if (gpsStatus==null){
                return;
            }
            Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
            if (iterator==null){
                return;
            }
            int sum = 0;
            int count = 0;
            int highCount = 0;
            while (iterator.hasNext()) {
                GpsSatellite next = iterator.next();
                if (next==null){
                    // A null satellite aborts the whole check, leaving both flags unchanged.
                    return;
                }
                count++;
                float snr = next.getSnr();
                if (snr > 25) {
                    highCount += 1;
                }
                // The compound assignment casts back to int, so each SNR is truncated as it is
                // added; 0 plus 30.7 gives 30.
                sum += snr;
            }

            int avgSnr = 0;
            if (count != 0) {
                // Integer division: a sum of 95 over 4 satellites gives 23. With no satellites
                // both values stay 0.
                avgSnr = sum / count;
            }
            boolean signalGood =true;

            MegrezLog.log("NewGpsDetector  avgSnr:" + avgSnr + " goodSnrCount:" + highCount);


            MotionSample motionSample;
            if (lastPassiveLocation != null){
                motionSample = new MotionSample(lastPassiveLocation.getSpeed(), lastPassiveLocation.getTime());
            } else {
                // Time 0 is far more than 15 s in the past, so the judge will not keep this
                // sample.
                motionSample = new MotionSample(0.0, 0);
            }
            int judgeSignal = GpsSignalJudge.judgeSignal(avgSnr, highCount, motionSample);
            switch (judgeSignal) {
                case 0:
                    signalGood = true;
                    break;
                default:
                    signalGood = false;
                    break;
            }

            // Fires only on a bad-to-good or good-to-bad change, so repeated good readings do not
            // dispatch again.
            if (signalLost && !wasSignalGood && signalGood) {
                dispatchGpsSignalGot();
                signalLost = false;
            } else if (!signalLost && wasSignalGood && !signalGood) {
                dispatchGpsLost();
                signalLost = true;
            }

            wasSignalGood = signalGood;
        } catch (Throwable t) {
            MegrezLog.logThrowable(t);
        }
    }


    /**
     * 负责注册GPS状态监听，并在长时间没有GPS状态事件时重新注册
     */
    private class GpsStatusRegistrar {
        /**
         * Both start at 0, so the first throttle checks always pass.
         */
        private long lastRegisterTime = 0L;
        private long lastGpsEventTime = 0L;
        private Handler handler;
        private RepeatingTimer timer;

        public GpsStatusRegistrar(Looper looper) {
            handler = new Handler(looper);

            timer = new RepeatingTimer()
                    .setIntervalMs(1000 * 60 * 5)
                    .setTask(new Runnable() {
                        @Override
                        public void run() {
                            long now = System.currentTimeMillis();
                            // The 5-minute timer re-registers only when status events have
                            // stopped, not on every tick.
                            if (now - lastGpsEventTime < 1000 * 60 * 5) {     // 5分钟内有GPS状态事件，就不需要更新注册
                                return;
                            }
                            MegrezLog.log("NewGpsDetector timer invoke tryRegisterGpsStatus");
                            tryRegisterGpsStatus();
                        }
                    });
            timer.startDelayed();
        }

        @SuppressLint("MissingPermission")
        public void tryRegisterGpsStatus() {
            long now = System.currentTimeMillis();
            // The time is stored before the attempt, so a failed attempt still blocks retries for
            // 30 s. Permission errors are dropped here.
            if (now - lastRegisterTime < 1000 * 30) {     // 两次注册最小间隔30s
                return;
            }
            lastRegisterTime = now;
            try {
                registerGpsStatusListener();
            } catch (PermissionLoseException ex) {

            }
            MegrezLog.log("NewGpsDetector tryRegisterGpsStatus ok");
        }

        /**
         * The outer retry timer calls this directly, which bypasses the 30 s throttle and leaves
         * lastRegisterTime unchanged.
         */
        private void registerGpsStatusListener() throws PermissionLoseException {
            try {
                locationManager.removeGpsStatusListener(gpsStatusListener);
            } catch (Throwable t) {
                MegrezLog.logThrowable(t);
            }
            try {
                locationManager.addGpsStatusListener(gpsStatusListener);
            } catch (SecurityException e) {
                MegrezLog.logThrowable(e);
                throw new PermissionLoseException();
            } catch (Throwable t) {
                MegrezLog.logThrowable(t);
            }
        }

        public void onNewLocation(Location location) {
            long now = System.currentTimeMillis();
            // A status event 4 s ago skips the call; one 10 s ago leads to tryRegisterGpsStatus,
            // which is still subject to the 30 s limit.
            if (now - lastGpsEventTime < 1000 * 6) {     // 6s内有GPS状态事件，返回
                return;
            }
            MegrezLog.log("NewGpsDetector notifyNewLocation invoke register gps status");
            tryRegisterGpsStatus();
        }

        private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                // Every event, including ones the switch ignores, counts as proof that the
                // listener is alive.
                lastGpsEventTime = System.currentTimeMillis();
                timer.startDelayed();
                try {
                    switch (event) {
                        case GpsStatus.GPS_EVENT_STARTED:
                            MegrezLog.log("NewGpsDetector  gps event started");
                            break;
                        case GpsStatus.GPS_EVENT_STOPPED:
                            MegrezLog.log("NewGpsDetector  gps event stopped");
                            try {
                                MegrezLog.log("NewGpsDetector  gps switch:" + locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
                            } catch (Exception e) {
                                MegrezLog.logThrowable(e);
                            }
                            break;
                        case GpsStatus.GPS_EVENT_FIRST_FIX:
                            MegrezLog.log("NewGpsDetector  gps event first fix");

                            break;
                        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                            checkSignal();
                            break;
                        default:
                            break;
                    }
                } catch (Throwable t) {
                    MegrezLog.logThrowable(t);
                }
            }
        };
    }

    /**
     * Carries a SecurityException from registration back to the retry timer as a checked failure.
     */
    private static class PermissionLoseException extends Exception {

    }
}
