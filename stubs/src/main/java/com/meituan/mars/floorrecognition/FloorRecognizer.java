// Stand-in for the floor-recognition SDK: floors counted from the barometric altitude, 3 m each.
package com.meituan.mars.floorrecognition;

public final class FloorRecognizer {
    public static final int UNKNOWN_FLOOR = -1000;
    static final float FLOOR_HEIGHT = 3.0F;

    private static final FloorRecognizer instance = new FloorRecognizer();

    private int startFloor = 1;
    private int trend;
    private int mode;
    private boolean enabled;
    private float baseAltitude = Float.NaN;
    private float lastAltitude = Float.NaN;

    private FloorRecognizer() {
    }

    public static FloorRecognizer getInstance() {
        return instance;
    }

    /** The floor the user is on now; later samples count from it. */
    public synchronized FloorRecognizer setCurrentFloor(int floor) {
        startFloor = floor;
        baseAltitude = lastAltitude;
        return this;
    }

    public synchronized FloorRecognizer setTrend(int trend) {
        this.trend = trend;
        return this;
    }

    public synchronized void setMode(int mode) {
        this.mode = mode;
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** An altitude sample in metres; the trend becomes 1 going up, -1 going down, 0 within half a floor. */
    public synchronized void addSample(float altitude, long timeMillis) {
        if (!enabled) {
            return;
        }
        if (Float.isNaN(baseAltitude)) {
            baseAltitude = altitude;
        }
        if (!Float.isNaN(lastAltitude)) {
            float change = altitude - lastAltitude;
            trend = Math.abs(change) < FLOOR_HEIGHT / 2 ? 0 : (change > 0 ? 1 : -1);
        }
        lastAltitude = altitude;
    }

    public synchronized int getTrend() {
        return trend;
    }

    /** The floor from the altitude change since the floor was set; UNKNOWN_FLOOR when disabled or without samples. */
    public synchronized int getFloor() {
        if (!enabled || Float.isNaN(baseAltitude) || Float.isNaN(lastAltitude)) {
            return UNKNOWN_FLOOR;
        }
        return startFloor + Math.round((lastAltitude - baseAltitude) / FLOOR_HEIGHT);
    }

    public synchronized void reset() {
        baseAltitude = Float.NaN;
        lastAltitude = Float.NaN;
        trend = 0;
        enabled = false;
    }
}
