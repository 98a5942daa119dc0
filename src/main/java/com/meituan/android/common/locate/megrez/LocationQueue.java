package com.meituan.android.common.locate.megrez;

import java.util.LinkedList;

/**
 * Holds an oldest-first list of sensor samples and drops the head once the size limit is passed;
 * add and clear lock on the list itself.
 */
public class LocationQueue {
    private LinkedList<SensorSession.SensorSample> queue = new LinkedList<>();
    private int maxSize;

    public LocationQueue(int size) {
        this.maxSize = size;
    }

    public void add(SensorSession.SensorSample sample) {
        synchronized (queue) {
            // The size is checked before adding, so the list can hold maxSize + 1 entries, for
            // example 4 when maxSize is 3.
            if (queue.size() > maxSize) {
                queue.poll();
            }
            queue.add(sample);
        }
    }

    public void clear() {
        synchronized (queue) {
            queue.clear();
        }
    }

    public LinkedList<SensorSession.SensorSample> getQueue() {
        return queue;
    }
}
