/*
 * Mutable state for one recognizer, which FloorDetector reads and changes in place. It holds the
 * current floor (starting at 1), the trend (starting at 0), the window size of 6, and four lists:
 * samples, their timestamps, recent slopes, and a history of samples taken while the trend was
 * flat. The getters return the live lists themselves, so removing and appending through them
 * changes this state directly.
 */
package com.meituan.mars.floorrecognition;

import java.util.ArrayList;
import java.util.List;

public class FloorState {

    private int currentFloor;
    private int trend;
    private int windowSize;

    private List<Double> samples;
    private List<Double> timestamps;
    private List<Double> slopes;
    private List<Double> history;

    protected FloorState() {
        // populating default values
        currentFloor = 1;
        trend = 0;
        windowSize = 6;
        samples = new ArrayList<>();
        timestamps = new ArrayList<>();
        slopes = new ArrayList<>();
        history = new ArrayList<>();
    }

    /**
     * Assigns a new list instead of clearing the old one, so a history reference obtained earlier
     * keeps its old entries.
     */
    protected void resetHistory() {
        history = new ArrayList<>();
    }

    protected void setCurrentFloor(int currentFloor) {
        this.currentFloor = currentFloor;
    }

    protected void setTrend(int trend) {
        this.trend = trend;
    }

    /**
     * 获取当前楼层
     */
    protected Integer getCurrentFloor() {
        return currentFloor;
    }

    /**
     * 获取楼层的升降趋势
     */
    protected Integer getTrend() {
        return trend;
    }

    protected int getWindowSize() {
        return windowSize;
    }

    protected List<Double> getSamples() {
        return samples;
    }

    protected List<Double> getTimestamps() {
        return timestamps;
    }

    protected List<Double> getSlopes() {
        return slopes;
    }

    protected List<Double> getHistory() {
        return history;
    }
}
