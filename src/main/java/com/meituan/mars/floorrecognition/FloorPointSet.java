/*
 * Stores the known floor points in a TreeSet whose comparator looks only at the floor number. The
 * set therefore holds at most one point per floor, iterates them in ascending floor order, and
 * ignores an added point whose floor is already present. Lookups walk the set in a line. A missing
 * floor gives the sentinel -1000.0 from getValueForFloor, false from setValueForFloor, and 1000.0
 * from getValueDifference. rebase moves every stored value by the same offset, so the current
 * floor's value ends up equal to the mean of the current samples while the gaps between floors
 * stay the same.
 */
package com.meituan.mars.floorrecognition;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 楼层数据存储
 */
public class FloorPointSet {
    private Set<FloorPoint> points;

    protected FloorPointSet() {
        // Point values play no part in ordering or equality. Two points on the same floor with
        // different values count as the same element.
        points = new TreeSet<>(new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareFloors((FloorPoint) o1, (FloorPoint) o2);
            }

            public int compareFloors(FloorPoint f1, FloorPoint f2) {
                return f1.getFloor() < f2.getFloor() ? -1 : f1.getFloor() == f2.getFloor() ? 0 : 1;
            }
        });
    }

    protected double getValueForFloor(Integer floor) {
        Iterator ir = this.points.iterator();

        FloorPoint tmpKFloor;
        do {
            if (!ir.hasNext()) {
                // Callers test for a missing floor with "< -999.9" rather than comparing exactly
                // to -1000.0.
                return -1000.0D;
            }

            tmpKFloor = (FloorPoint) ir.next();
        } while (tmpKFloor.getFloor() != floor);

        return tmpKFloor.getValue();
    }

    protected boolean setValueForFloor(int floor, Double value) {
        Iterator ir = this.points.iterator();

        FloorPoint tmpKFloor;
        do {
            if (!ir.hasNext()) {
                return false;
            }

            tmpKFloor = (FloorPoint) ir.next();
        } while (tmpKFloor.getFloor() != floor);

        tmpKFloor.setValue(value);
        return true;
    }

    public Set<FloorPoint> getPoints() {
        return this.points;
    }

    /**
     * Collects the values of f1 and f2, then returns value(f1) - value(f2). For example, {1:10.0,
     * 2:14.0} with (1, 2) gives -4.0. The result is 1000.0 if either floor is missing, or if f1 ==
     * f2, because the table then holds only one entry.
     */
    protected double getValueDifference(int f1, int f2) {
        Iterator ir = this.points.iterator();
        Map table = new HashMap(0);

        while (true) {
            FloorPoint f;
            do {
                if (!ir.hasNext()) {
                    int sz = table.size();
                    return sz != 2 ? 1000.0D : (Double) table.get(f1) - (Double) table.get(f2);
                }

                f = (FloorPoint) ir.next();
            } while (f.getFloor() != f1 && f.getFloor() != f2);

            table.put(f.getFloor(), f.getValue());
        }
    }

    /**
     * Example: the current floor 2 stores 14.0 and the samples average 15.5, so adj is 1.5 and
     * every point rises by 1.5. Nothing changes when the current floor has no point.
     */
    protected void rebase(FloorState state) {
        double adj;
        if (this.points != null && (adj = this.getValueForFloor(state.getCurrentFloor())) > -999.9D) {
            adj = Statistics.mean(state.getSamples()) - adj;
            Iterator ir = this.points.iterator();

            while (ir.hasNext()) {
                FloorPoint p = (FloorPoint) ir.next();
                p.setValue(p.getValue() + adj);
            }

        }
    }
}
