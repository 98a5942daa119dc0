/*
 * Adapts an external floor-recognition library to the locate engine: startRecognition sets that
 * library's singleton to floor 1, trend 0 and mode 1, enables it, and starts a timer that feeds
 * altitude samples with wall-clock timestamps. While running, getFloor and getFloorStatus read the
 * library's floor and trend, and applyFloor copies both into an InertialLocation; when stopped
 * they return -1000 and -2. init must run first, as SensorAPI.init does, or getInstance returns
 * null.
 */
package com.meituan.android.common.locate.megrez.library.flooddetect;

import com.meituan.android.common.locate.megrez.library.LocateEngine;
import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.sensor.AltitudeSensor;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;
import com.meituan.android.common.locate.megrez.library.utils.RepeatingTimer;

/**
 * 提供楼层信息
 */

public class FloorRecognizer {
    private static FloorRecognizer instance;
    /**
     * Makes repeated start or stop calls do nothing, and decides whether the getters consult the
     * library.
     */
    private boolean running = false;

    /**
     * Configured with a 1000 ms interval and updatePressure as its task; started and stopped
     * together with recognition.
     */
    RepeatingTimer poller = new RepeatingTimer()
            .setIntervalMs(1000L).setTask(
                    new Runnable() {
                        @Override
                        public void run() {
                            updatePressure();
                        }
                    });

    public static void init() {
        instance = new FloorRecognizer();
    }

    public static FloorRecognizer getInstance() {
        return instance;
    }

    public void startRecognition() {
        if (running) {
            return;
        }
        MegrezLog.log("FloorRecogEngine start");
        com.meituan.mars.floorrecognition.FloorRecognizer recognizer =
                com.meituan.mars.floorrecognition.FloorRecognizer.getInstance()
                        .setCurrentFloor(1)
                        .setTrend(0);
        recognizer.setMode(1);
        recognizer.setEnabled(true);
        LocateEngine.getInstance().isEngineStarted();
        poller.start();
        running = true;
    }

    public void stop() {
        if (!running) {
            return;
        }
        MegrezLog.log("FloorRecogEngine stop");
        LocateEngine.getInstance().isEngineRunning();
        poller.stop();
        running = false;
    }

    public void applyFloor(InertialLocation location) {
        location.setFloor(getFloor());
        location.setFloorStatus(getFloorStatus());
    }

    private void updatePressure() {
        float altitude = AltitudeSensor.getAltitude();
        // This altitude value is dropped here, so the library never receives it as a sample.
        if (altitude == -1000.0F) {
            return;
        }

        // A library failure is logged and swallowed so it does not escape the timer task.
        try {
            com.meituan.mars.floorrecognition.FloorRecognizer.getInstance().addSample(altitude, System.currentTimeMillis());
        } catch (Throwable t) {
            MegrezLog.logThrowable(t);
        }
    }

    /**
     * @return floor status, or -2 when recognition is not running
     */
    public int getFloorStatus() {
        if (!running) {
            return -2;
        } else {
            return com.meituan.mars.floorrecognition.FloorRecognizer.getInstance().getTrend();
        }
    }

    public int getFloor() {
        if (!running) {
            MegrezLog.log("FloorRecogEngine is not start");
            return -1000;
        } else {
            int floor = com.meituan.mars.floorrecognition.FloorRecognizer.getInstance().getFloor();
            // When the library returns -1000 it is reset and recognition stops, so later calls
            // return -1000 and status -2 until startRecognition runs again.
            if (floor == -1000) {
                com.meituan.mars.floorrecognition.FloorRecognizer.getInstance().reset();
                stop();
            }
            return floor;
        }
    }
}
