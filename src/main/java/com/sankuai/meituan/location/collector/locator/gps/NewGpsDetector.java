/*
 * Passively observes GPS without starting it: a passive-provider location listener keeps only
 * GPS-provider fixes and forwards them to listeners, while a GpsStatus listener rates satellite
 * signal quality and reports when the signal is gained or lost. The constructor registers both
 * through a retrying task that stops once neither registration hits a permission error. The inner
 * registrar re-registers the status listener when status events fall silent, and stopDetection
 * tears everything down.
 */
package com.sankuai.meituan.location.collector.locator.gps;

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

import com.sankuai.meituan.location.collector.locator.gps.algo.GpsSample;
import com.sankuai.meituan.location.collector.locator.gps.algo.GpsStabilityFilter;
import com.sankuai.meituan.location.collector.utils.CollectorLog;
import com.sankuai.meituan.location.collector.utils.RetryTimer;

import java.util.Iterator;

/**
 * 并不启动gps定位，只被动监听gps定位结果与卫星状态
 */
public class NewGpsDetector extends GpsDetectorBase {

    private LocationManager locationManager;

    private GpsStatusRegistrar statusRegistrar;

    /**
     * Last reported signal state; notifications fire only when a quality check flips it, not on
     * every check.
     */
    private boolean gpsSignalAvailable = false;

    /**
     * Most recent GPS-provider fix; its speed and time feed the stability check, and it stays null
     * until the first fix arrives.
     */
    private Location lastGpsLocation;

    private RetryTimer registerTask;

    public NewGpsDetector(Context context, Looper looper) {
        CollectorLog.log("NewGpsDetector init start");
        // With a null context nothing is created, so no listener is registered.
        if (context == null) {
            return;
        }
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        statusRegistrar = new GpsStatusRegistrar(looper);
        startRegistration(looper);
        CollectorLog.log("NewGpsDetector init finish");
    }

    private void startRegistration(final Looper looper) {
        if (registerTask == null) {
            registerTask = new RetryTimer()
                    .setTask(new Runnable() {
                        @Override
                        public void run() {
                            // Both registrations are attempted on each run even if the first
                            // fails; ok stays true only when neither threw a permission error, and
                            // only then does the task stop itself, so a permission problem leads
                            // to another attempt on a later run.
                            boolean ok = true;
                            try {
                                statusRegistrar.registerGpsStatus();
                            } catch (PermissionLoseException e) {
                                CollectorLog.log("NewGpsDetector permission error,just wait to retry");
                                ok &= false;
                            }

                            try {
                                requestPassiveUpdates(looper);
                                CollectorLog.log("NewGpsDetector gps status register ok");
                            } catch (PermissionLoseException e) {
                                CollectorLog.log("NewGpsDetector permission error,just wait to retry");
                                ok &= false;
                            }

                            if (ok) {
                                registerTask.stop();
                                CollectorLog.log("NewGpsDetector no permission error,success gps register");
                            }
                        }
                    }).setInterval(10 * 1000).setMaxRetryCount(5);
        }
        registerTask.start();
    }

    @SuppressLint("MissingPermission")
    public void stopDetection() {
        // The retry task and the silence-watch timer are stopped first, since each of them re-adds
        // listeners when it runs.
        registerTask.stop();
        removeLocationUpdates();
        statusRegistrar.stopTimer();
        statusRegistrar.unregisterGpsStatus();
    }

    @SuppressLint("MissingPermission")
    private void requestPassiveUpdates(Looper looper)
            throws PermissionLoseException {
        // Removing the listener first makes each retry start from a fresh registration.
        removeLocationUpdates();
        try {
            // Passive provider with zero time and distance: receives fixes that other requests
            // produce, without turning GPS on itself.
            locationManager.requestLocationUpdates(
                    LocationManager.PASSIVE_PROVIDER, 0, 0,
                    passiveLocationListener, looper);
        } catch (SecurityException e) {
            // A SecurityException becomes PermissionLoseException so the registration task keeps
            // retrying; any other failure is only logged and counts as success.
            CollectorLog.log(e);
            throw new PermissionLoseException();
        } catch (Throwable e) {
            CollectorLog.log(e);
        }
    }

    @SuppressLint("MissingPermission")
    private void removeLocationUpdates() {
        try {
            locationManager.removeUpdates(passiveLocationListener);
        } catch (Throwable e) {
            CollectorLog.log(e);
        }
    }

    private LocationListener passiveLocationListener = new LocationListener() {

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onProviderDisabled(String provider) {
        }

        public void onLocationChanged(Location location) {
            if (location == null) {
                return;
            }
            // The passive provider also delivers network and other fixes; only GPS-provider ones
            // are kept.
            if (!LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
                return;
            }
            CollectorLog.log("NewGpsDetector new passive gps got");
            lastGpsLocation = location;
            notifyNewGpsLocation(location);
            statusRegistrar.onNewLocation(location);
        }

    };

    /**
     * Runs on each satellite-status event: averages SNR over all reported satellites, counts those
     * above 25 as good, asks GpsStabilityFilter to rate the fix together with the last fix's speed
     * and time, and fires signal-acquired or signal-lost only when the state changes.
     */
    @SuppressLint("MissingPermission")
    private void checkGpsQuality() {
        try {
            GpsStatus gpsStatus = locationManager.getGpsStatus(null);
            if (gpsStatus == null) {
                return;
            }
            Iterator<GpsSatellite> cmp = gpsStatus.getSatellites().iterator();
            if (cmp == null) {
                return;
            }
            boolean gpsAccuracy = false;
            int SatelliteNum = 0;
            int fixSatelliteNum = 0;
            int snrSum = 0;
            int accuracy = 0;

            while (cmp.hasNext()) {
                GpsSatellite gpsSatellite = cmp.next();
                if (gpsSatellite == null) {
                    return;
                }
                SatelliteNum++;
                float snr = gpsSatellite.getSnr();
                // For example SNRs 30, 20 and 28 give three satellites, two good ones, and an
                // average of 78 / 3 = 26 after integer division.
                if (snr > 25) {
                    ++fixSatelliteNum;
                }
                snrSum += snr;
            }

            if (SatelliteNum != 0) {
                accuracy = snrSum / SatelliteNum;
            }

            CollectorLog.log("NewGpsDetector  avgSnr:" + accuracy + " goodSnrCount:" + fixSatelliteNum);

            // Before any GPS fix has arrived, a sample with zero speed and zero time is used.
            GpsSample lastSample = lastGpsLocation != null ? new GpsSample(lastGpsLocation.getSpeed(), lastGpsLocation.getTime()) : new GpsSample(0, 0);

            int res = GpsStabilityFilter.evaluateFix(accuracy, fixSatelliteNum, lastSample);
            // Only a result of 0 counts as a good fix; any other value marks the signal as
            // unavailable.
            switch (res) {
                case 0:
                    gpsAccuracy = true;
                    break;
                default:
                    gpsAccuracy = false;
                    break;
            }

            // Edge-triggered: a run of good checks reports acquisition once, and a later bad check
            // reports loss once.
            if (!gpsSignalAvailable && gpsAccuracy) {
                notifySignalAcquired();
            } else if (gpsSignalAvailable && !gpsAccuracy) {
                notifyGpsLost();
            }

            gpsSignalAvailable = gpsAccuracy;
        } catch (Throwable e) {
            CollectorLog.log(e);
        }
    }

    /**
     * Keeps the GPS status listener registered: remembers when the last status event and the last
     * registration happened, and re-registers when events stop arriving.
     */
    private class GpsStatusRegistrar {

        /**
         * Updated on every status event; zero means none yet, so the first checks treat events as
         * long overdue.
         */
        private long lastGpsEventTime = 0;

        /**
         * Throttles re-registration to one attempt per 30 seconds.
         */
        private long lastRegisterTime = 0;

        private RetryTimer timer;

        private Handler handler;

        public GpsStatusRegistrar(Looper looper) {
            handler = new Handler(looper);
            // Set to a five-minute interval; the task re-registers only when no status event
            // arrived within the last five minutes, and each event restarts the timer.
            timer = new RetryTimer().setInterval(1000 * 60 * 5).setTask(new Runnable() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - lastGpsEventTime < 1000 * 60 * 5) {
                        return;
                    }
                    CollectorLog.log("NewGpsDetector timer invoke tryRegisterGpsStatus");
                    GpsStatusRegistrar.this.tryRegisterGpsStatus();
                }
            });
            timer.restart();
        }

        public void stopTimer() {
            timer.stop();
        }

        @SuppressLint("MissingPermission")
        public void tryRegisterGpsStatus() {
            // Calls within 30 seconds of the last attempt are ignored; for example a call 20 s
            // after an attempt does nothing, while one at 31 s registers again and resets the
            // clock.
            if (System.currentTimeMillis() - lastRegisterTime < 30 * 1000) {
                return;
            } else {
                lastRegisterTime = System.currentTimeMillis();
            }

            // A permission error is swallowed here; the silence timer or a later fix prompts the
            // next try.
            try {
                registerGpsStatus();
            } catch (PermissionLoseException e) {
            }
            CollectorLog.log("NewGpsDetector tryRegisterGpsStatus ok");
        }

        @SuppressLint("MissingPermission")
        private void registerGpsStatus() throws PermissionLoseException {
            unregisterGpsStatus();
            try {
                locationManager.addGpsStatusListener(gpsStatusListener);
            } catch (SecurityException e) {
                CollectorLog.log(e);
                throw new PermissionLoseException();
            } catch (Throwable e) {
                CollectorLog.log(e);
            }
        }

        public void unregisterGpsStatus() {
            try {
                locationManager.removeGpsStatusListener(gpsStatusListener);
            } catch (Throwable e) {
                CollectorLog.log(e);
            }
        }

        public void onNewLocation(Location gpsLocation) {
            // Status events within the last 6 seconds mean nothing needs doing; a GPS fix without
            // recent status events prompts a throttled re-registration.
            if (System.currentTimeMillis() - lastGpsEventTime < 6 * 1000) {
                return;
            }
            CollectorLog.log("NewGpsDetector notifyNewLocation invoke register gps status");
            tryRegisterGpsStatus();
        }

        private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {

            public void onGpsStatusChanged(int event) {
                // Recording the time and restarting the timer on every event, of any type, keeps
                // the five-minute silence check from re-registering while events flow.
                lastGpsEventTime = System.currentTimeMillis();
                timer.restart();

                try {

                    switch (event) {
                        case GpsStatus.GPS_EVENT_STARTED:
                            CollectorLog.log("NewGpsDetector  gps event started");
                            break;
                        case GpsStatus.GPS_EVENT_STOPPED:
                            CollectorLog.log("NewGpsDetector  gps event stopped");
                            try {
                                boolean isEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                CollectorLog.log("NewGpsDetector  gps switch:" + isEnable);
                            } catch (Exception e) {
                                CollectorLog.log(e);
                            }
                            break;
                        case GpsStatus.GPS_EVENT_FIRST_FIX:
                            CollectorLog.log("NewGpsDetector  gps event first fix");
                            break;
                        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                            refreshGpsQuality();
                            break;
                        default:
                            break;
                    }
                } catch (Throwable e) {
                    CollectorLog.log(e);
                }
            }
        };

        private void refreshGpsQuality() {
            NewGpsDetector.this.checkGpsQuality();
        }


    }

    @Override
    protected String getTag() {
        return "NewGpsDetector ";
    }

    /**
     * Checked exception raised when the location manager throws SecurityException, telling the
     * caller to retry later instead of giving up.
     */
    private static class PermissionLoseException extends Exception {
    }

}
