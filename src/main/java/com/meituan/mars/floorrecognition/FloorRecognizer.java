/*
 * Process-wide singleton that passes altitude samples to a FloorDetector. The detector updates the
 * FloorState owned here and a FloorPointSet that is created on the first accepted sample. Samples
 * are processed only when mode is 1 and enabled is true. Any other call to addSample runs reset,
 * which sets the static instance to null so that the next getInstance builds a fresh recognizer
 * with new state. References to the old object keep working on its old state. setCurrentFloor and
 * setTrend write into that state directly and can be chained.
 */
package com.meituan.mars.floorrecognition;

public class FloorRecognizer {

    private static volatile FloorRecognizer instance;

    private FloorPointSet pointSet;
    private FloorState state;
    private FloorDetector detector;

    private int mode;
    private boolean enabled = false;

    private FloorRecognizer(){
        state = new FloorState();
        detector = new FloorDetector();
    }

    public static FloorRecognizer getInstance() {
        if (instance == null) {
            synchronized (FloorRecognizer.class) {
                if (instance == null) {
                    instance = new FloorRecognizer();
                }
            }
        }

        return instance;
    }

    /**
     * 设置楼层的手动修正
     */
    public FloorRecognizer setCurrentFloor(int curFloor) {
        // Writes to this instance's state.
        state.setCurrentFloor(curFloor);
        return this;
    }

    /**
     * 楼层升降趋势的手动修正
     */
    public FloorRecognizer setTrend(int trend) {
        state.setTrend(trend);
        return this;
    }

    /**
     * 添加海拔数据 计算当前楼层
     */
    public void addSample(double altitude, long swTime) {
        if (mode == 1 && enabled) {
            // Drops altitudes at or below the -999.9 sentinel range and timestamps of 100 or less.
            if (altitude <= -999.9 || swTime <= 100) {
                return;
            }
            // init floorPointSet
            if (pointSet == null) {
                pointSet = new FloorPointSet();
            }

            detector.processSample(state, altitude, swTime, pointSet);
        } else {
            // mode starts at 0 and enabled starts false. Until setMode(1) and setEnabled(true) are
            // both called, every sample discards the singleton.
            reset();
        }
    }

    public void setMode(int sensorMode) {
        mode = sensorMode;
    }

    public void setEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    /**
     * 获取楼层信息
     */
    public int getFloor() {
        // For example, internal 0 → -1, -1 → -2, 3 → 3. The unknown marker -1000 comes out as
        // -1001.
        int floor = state.getCurrentFloor();
        // convert from global floor index to absolute floor number
        return floor <= 0 ? (floor - 1) : floor;
    }

    /**
     *  获取楼层变化趋势
     */
    public int getTrend(){
        return state.getTrend();
    }

    public void reset() {
        // Only the static reference is cleared. This object's state and point set stay as they
        // were.
        instance = null;
    }
}
