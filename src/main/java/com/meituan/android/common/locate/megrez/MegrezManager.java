/*
 * Static facade over the sensor library's inertial positioning request. start sends a start event
 * to SensorDispatcher and opens a request whose listener stores each received InertialLocation in
 * lastLocation. It also starts a one-second timer that pushes that stored value to the dispatcher,
 * and stop reverses these steps and clears the value. Every public method except test first checks
 * isReady, which delegates to MegrezInit.isEnabled, and returns false, null or 0 when it fails.
 */
package com.meituan.android.common.locate.megrez;

import android.location.Location;

import com.meituan.android.common.locate.log.AlogManager;
import com.meituan.android.common.locate.megrez.library.RequestConfig;
import com.meituan.android.common.locate.megrez.library.SensorAPI;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.request.RequestListener2;
import com.meituan.android.common.locate.util.FakeMainThread;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.RepeatingTaskRunner;

public class MegrezManager {

    public static final String TAG = "MegrezManager ";
    private static RequestListener2 pdrListener;
    private static InertialLocation lastLocation;

    private static RepeatingTaskRunner locationTimer;

    static {

        {

            pdrListener = new RequestListener2() {

                @Override
                public void onPdrStart() {
                    LogUtils.d(TAG + "onPdrStart");
                }


                @Override
                public void onPdrStop() {
                    LogUtils.d(TAG + "onPdrStop");

                }

                @Override
                public void onDataReceive(InertialLocation inertialLocation) {
                    // Null updates are ignored, so lastLocation keeps the previous fix.
                    if (inertialLocation == null) {
                        return;
                    }
                    LogUtils.d(TAG + "onDataReceive:" + inertialLocation.getLatitude() + "," + inertialLocation.getLongtitude());
                    // Written from the library callback and read by getCurrentLocation and
                    // getAltitude; only stop clears it.
                    lastLocation = inertialLocation;
                }

                @Override
                public void onError(int errorCode) {
                    // Error codes from the request are passed unchanged to every dispatcher
                    // listener.
                    SensorDispatcher.getInstance().onErrorCode(errorCode);
                }
            };


        }

        // Runs on the FakeMainThread looper every 1000 ms while started, and each tick sends the
        // stored location, which is still null before the first fix.
        locationTimer = new RepeatingTaskRunner(FakeMainThread.getInstance().getLooper())
                .setTask(new Runnable() {
                    @Override
                    public void run() {
                        SensorDispatcher.getInstance().onInertialLocation(MegrezManager.getCurrentLocation());
                    }
                }).setInterval(1000);


    }


    public static void addMegrezErrorListener(final Object listener) {
        // When megrez is not ready, the listener is silently not passed on.
        if (!isReady()) {
            return;
        }
        SensorAPI.Diagnostics.checkSensor(listener);
    }

    public static void removeMegrezErrorListener(final Object listener) {
        if (!isReady()) {
            return;
        }
        SensorAPI.Diagnostics.releaseSensor(listener);
    }


    public static synchronized boolean isReady() {
        return MegrezInit.isEnabled();
    }


    public static synchronized void test() {
        Location gps = new Location("inert");
        gps.setLatitude(50);
        gps.setLongitude(50);
        gps.setBearing(0);
        // Starts a request at latitude 50, longitude 50, bearing 0, with correctConfidence 0 and
        // correctTimes 1, then stops it with reason "GPS NOTL" after 30 seconds.
        start(gps, 0, 1);

        FakeMainThread.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                stop("GPS NOTL");
            }
        }, 30 * 1000);

    }

    public static synchronized boolean start(Location location, double correctConfidence, int correctTimes) {
        if (!isReady()) {
            return false;
        }
        LogUtils.d(TAG + "start");
        // Listeners receive onStart before the request is made, even if startRequest then fails.
        SensorDispatcher.getInstance().onStart(location, correctConfidence, correctTimes);
        RequestConfig requestConfig = new RequestConfig(false, 500, new RequestConfig.LocationParams(
                location, correctConfidence, correctTimes, 0.0
        ));
        boolean ret = SensorAPI.getInstance().startRequest(requestConfig, pdrListener);
        LogUtils.d(TAG + "start" + ret);
        // The timer starts whatever startRequest returned.
        locationTimer.start();
        return ret;
    }

    public static synchronized boolean stop(String reason) {
        if (!isReady()) {
            return false;
        }

        SensorDispatcher.getInstance().onStop(reason);
        SensorAPI.getInstance().stopRequest(pdrListener);
        // Cleared so that getCurrentLocation and getAltitude give null and 0 until a new fix
        // arrives after the next start.
        lastLocation = null;

        locationTimer.stop();
        return true;
    }


    public static synchronized InertialLocation getCurrentLocation() {
        if (!isReady()) {
            return null;
        }
        LogUtils.d(TAG + "getCurrentLocation");
        return lastLocation;
    }


    public static void onPassiveGpsGot(Location gps) {
        if (!isReady()) {
            return;
        }
        LogUtils.d(TAG + "onPassiveGpsGot:" + gps.getLatitude() + "," + gps.getLongitude());
        SensorDispatcher.getInstance().onLocation(gps);
    }

    public static float getAltitude() {
        if (!isReady()) {
            return 0;
        }
        // Copied to a local so the null check and getHeight use the same object even if stop
        // clears the field in between.
        InertialLocation current = lastLocation;
        if (current == null) {
            return 0;
        }
        // getHeight is narrowed to float; 0 is also returned when megrez is not ready or no fix
        // exists, so 0 alone does not show a measured height.
        float altitude = (float) current.getHeight();
        LogUtils.d(TAG + "getAltitude:" + altitude);
        return altitude;
    }


    /**
     * 专门为了唯一标识为megrez的日志通道使用
     */
    public static boolean recordLog(final String module, final String msg) {
        // Returns false without writing when megrez is not ready, so callers can tell whether the
        // line was recorded.
        if (!isReady()) {
            return false;
        }
        AlogManager.writeLocate(module, msg);
        return true;
    }


}
