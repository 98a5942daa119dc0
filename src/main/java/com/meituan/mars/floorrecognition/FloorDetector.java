package com.meituan.mars.floorrecognition;

import java.util.Iterator;
import java.util.List;

/**
 * 楼层检测器
 */
public class FloorDetector {

    /**
     * Ensures FloorPointSet.rebase runs at most once per detector.
     */
    private boolean rebaseDone=false;

    /**
     * 主要处理逻辑
     */
    protected void processSample(FloorState state, double x, long t, FloorPointSet floors) {
        // current sample array
        List<Double> samples = state.getSamples();
        // current timestamp array
        List<Double> ts = state.getTimestamps();
        // current slope array
        List<Double> slopes = state.getSlopes();
        // new detected trend
        Integer trend = 0;
        // Mean of the last five slopes.
        double a;

        if (ts != null && ts.size() > 0) {
            double lt = ts.get(ts.size() - 1);  //取最后一位
            // ts is stored in seconds and t in milliseconds; if t is 5000 ms or more earlier than
            // the last sample, the floor becomes unknown and the sample is dropped.
            if (lt * 1000.0 - t * 1.0 >= 5000.0) {
                // timestamp went back by 5s or more: floor becomes unknown
                state.setCurrentFloor(-1000);
                return;
            }
        }

        samples.add(x);
        // Stored in seconds to match the slope's time units.
        ts.add(t / 1000.0);

        // if only moving window size is trigger to full, we can start detecting floor transition
        if (samples.size() >= state.getWindowSize()) {
            // drop the oldest sample and timestamp
            samples.remove(0);
            // With window size 6, the fit always uses the latest 5 samples.
            ts.remove(0);

            // get slope from time series buffer
            // y: altitude x: time

            double sl = Statistics.slope(ts, samples);
            // store slope buffer by the most 5 unit
            if(slopes.size() >= 5){
                slopes.remove(0);
            }
            slopes.add(sl);

            a = Statistics.mean(slopes);

            // Mean slope of at least 0.1 per second means rising; -0.1 or less means falling.
            if (a >= 0.1) {
                trend = 1;
            } else if (a <= -0.1) {
                trend = -1;
            } else {
                trend = 0;
            }

            // based on trend find out the floor height
            double meanDiff = Statistics.mean(state.getSamples()) - Statistics.mean(state.getHistory());
            // Floor is recomputed only when movement stops after a trend and the level is at least
            // 3 away from the stable history.
            if (isTrendTransition(trend, state, meanDiff)) {
                // update the recognizer status
                updateFloor(meanDiff, floors, state);
                // Starts a new reference level for the floor just reached.
                state.resetHistory();
            }

            // initiate first floor record
            if (state.getTrend() == 0 && trend != 0) {
                // First movement with the current floor unknown: records the current mean as a
                // fixed point for it.
                if (floors.getValueForFloor(state.getCurrentFloor()) < -999.9) {
                    FloorPoint fr = new FloorPoint(state.getCurrentFloor(), Statistics.mean(state.getSamples()), true);
                    floors.getPoints().add(fr);
                } else if (!rebaseDone) {
                    // rebase is done only once
                    rebaseDone = true;
                    floors.rebase(state);
                }
            }
            state.setTrend(trend);
        }

        // save recent values to history
        if (trend == 0 && state.getTrend().equals(trend)) {
            // if trend is remaining unchanged, build reference
            if (state.getHistory().size() >= 100) {
                state.getHistory().remove(0);
            }
            state.getHistory().add(x);
        }

    }

    /**
     * 判断楼层是否改变
     */
    private boolean isTrendTransition(int trend, FloorState state, double meanDiff) {
        if (trend != 0) {
            return false;
        }

        // Needs the stored trend nonzero, meaning movement has just ended.
        if (state.getTrend().equals(trend)) {
            // trend is unchanged
            return false;
        }

        if (Math.abs(meanDiff) >= 3.0) {
            // trend change happened
            return true;
        } else {
            return false;
        }

    }

    private void updateFloor(double meanDiff, FloorPointSet floors, FloorState state) {
        // try to matching current value to known levels and do update in knowledge table;
        // if we think the value is matching, we do nothing
        if (matchKnownFloor(floors, state)) {
            return;
        } else {
            insertFloorPoint(floors, state, meanDiff);
        }

    }

    private boolean matchKnownFloor(FloorPointSet floors, FloorState state) {
        // 1000 marks no match; used only if minDiff falls below 2.25.
        int currentFloor1 = 1000;
        // set a big enough value to initialize the min diff value
        double minDiff = 1000.0;
        double curDiff;

        // find the known floor closest to the current mean
        Iterator<FloorPoint> ir = floors.getPoints().iterator();
        while (ir.hasNext()) {
            FloorPoint tmpKFloor = ir.next();
            curDiff = Math.abs(Statistics.mean(state.getSamples()) - tmpKFloor.getValue());
            if (Math.abs(curDiff) < Math.abs(minDiff)) {
                currentFloor1 = tmpKFloor.getFloor();
                minDiff = curDiff;
            }
        }

        if (Math.abs(minDiff) < 2.25) {
            // the closest floor is near enough: take it and adjust its value
            state.setCurrentFloor(currentFloor1);
            // Shifts the matched floor's value 10% toward the current mean.
            floors.setValueForFloor(currentFloor1, (floors.getValueForFloor(currentFloor1) + (0.1 * (Statistics.mean(state.getSamples()) - floors.getValueForFloor(currentFloor1)))));
            return true;
        }
        return false;
    }

    private void insertFloorPoint(FloorPointSet floors, FloorState state, double mdiff) {
        int cf = state.getCurrentFloor();
        int cfp = -1000;
        // value difference between the adjacent floors nearest to the current mean
        double cdf = -1000.0;
        double shortestDistToCurrentFloor = 1000.0;

        // analyze the knowledge table to get some useful parameters for further floor rounding.
        Iterator<FloorPoint> ir = floors.getPoints().iterator();
        double curV ;
        double curV1 ;
        double curV2 ;
        while (ir.hasNext()) {
            FloorPoint f = ir.next();
            // find the floor that's closest for current average of new data
            if (cfp > -1000 && f.getFloor() - cfp == 1) {
                curV = Statistics.mean(state.getSamples());
                curV1 = Math.abs(f.getValue() - curV);
                curV2 = Math.abs(floors.getValueForFloor(cfp)-curV);
                if(curV1>curV2){
                   curV1=curV2;
                }
                if (Math.abs(curV1) < shortestDistToCurrentFloor) {
                    shortestDistToCurrentFloor = Math.abs(curV1);
                    // Height of that adjacent pair, used as the floor spacing.
                    cdf = Math.abs(floors.getValueDifference(cfp, f.getFloor()));
                }
            }
            cfp = f.getFloor();
        }

        // check the current points to match a floor transitional point or floor
        if (mergeFloorPoints(floors, state, cdf)) {
            return;
        }

        // Below 999.0 means a spacing was found from an adjacent pair.
        if (shortestDistToCurrentFloor < 999.0) {
            // need round function to get the floor level
            int cfml = (int) Math.round(mdiff / cdf);
            cf += cfml;

            // testing adjacent neighbors of current average and find out next level's index and altitude value
            double curAlt;
            double minUpDiff = -1000.0;
            double minDnDiff = 1000.0;
            curAlt = Statistics.mean(state.getSamples());

            Iterator<FloorPoint> iu = floors.getPoints().iterator();
            while (iu.hasNext()) {
                FloorPoint f = iu.next();
                // nearest known values above and below the current mean
                double tV = f.getValue() - curAlt;
                if (tV >= 0 && tV < minDnDiff) {
                    minDnDiff = tV;
                }

                if (tV < 0 && tV > minUpDiff) {
                    minUpDiff = tV;
                }
            }

            // check the safeness of current floor point
            if (Math.abs(minUpDiff) > 3.0 && Math.abs(minDnDiff) > 3.0) {
                state.setCurrentFloor(cf);
                floors.getPoints().add(new FloorPoint(cf, Statistics.mean(state.getSamples()), false));
            } else {
                state.setCurrentFloor(-1000);
            }

        } else {
            // No known spacing, so 4.0 per floor is assumed: a difference of 9 gives 2 floors.
            int newFloorLevel = (int) Math.round(mdiff / 4.0);
            cf += newFloorLevel;
            state.setCurrentFloor(cf);
            // Adds a point only if that floor has no value yet.
            if (floors.getValueForFloor(cf) < -999.9) {
                floors.getPoints().add(new FloorPoint(cf, Statistics.mean(state.getSamples()), false));
            }
        }

    }

    private boolean mergeFloorPoints(FloorPointSet floors, FloorState state, double cdf) {
        double threshold;

        // find the nearest floor to the mean value
        boolean added = false;
        boolean found = false;
        if (cdf > -999.9) {
          // Matching tolerance is 1.5 times the floor spacing, never below 6.0.
          threshold  = cdf * 1.5;
        } else {
          threshold  = 6.0;
        }

        if(threshold<=6.0){
          threshold=6.0;
        }

        double chdif;
        Iterator<FloorPoint> ir = floors.getPoints().iterator();
        while (ir.hasNext()) {
            FloorPoint f = ir.next();
            // move to the closest level
            chdif = f.getValue() - Statistics.mean(state.getSamples());
            if (Math.abs(chdif) < threshold) {
                // A point above the mean gives the floor below it, and one below gives the floor
                // above.
                int df = f.getFloor() - (int) (Math.signum(chdif));
                if (floors.getValueForFloor(df) < -999.9) {
                    if (f.isFixed()) {
                        // A new point inherits fixed status from the point it was derived from.
                        floors.getPoints().add(new FloorPoint(df, Statistics.mean(state.getSamples()), true));
                        added = true;
                    } else {
                        floors.getPoints().add(new FloorPoint(df, Statistics.mean(state.getSamples()), false));
                        added = false;
                    }
                } else {
                    added = false;
                }
                state.setCurrentFloor(df);
                found = true;
                break;
            }
            added = false;
        }

        // now, cleanup the duplicated data from the floor record
        while (added) {
            FloorPoint pre = null;
            Iterator<FloorPoint> ip = floors.getPoints().iterator();
            while (ip.hasNext()) {
                FloorPoint f = ip.next();
                if (pre != null) {
                    if (f.isFixed() && !pre.isFixed()) {
                        chdif = pre.getValue() - f.getValue();
                        if (Math.abs(chdif) < 2.25) {
                            // Two points closer than 2.25 merge into one at the average value,
                            // taking the later floor.
                            ip.remove();
                            pre.setFloor(f.getFloor());
                            pre.setValue(f.getValue() / 2 + pre.getValue() / 2);
                            pre.setFixed(true);
                            added = true;
                            break;
                        } else if (Math.abs(chdif) < threshold) {
                            int df = pre.getFloor() - f.getFloor();
                            // Exact double equality.
                            if (Math.abs(chdif) == 1) {
                                // value difference of exactly 1, do nothing here.
                            } else {
                                pre.setFloor(f.getFloor() + (int) Math.signum(df));
                                pre.setFixed(true);
                                added = true;
                                break;
                            }
                        }
                    }
                }

                if (pre != null) {
                    if (!f.isFixed() && pre.isFixed()) {
                        chdif = pre.getValue() - f.getValue();
                        if (Math.abs(chdif) < 2.25) {
                            ip.remove();
                            pre.setFloor(f.getFloor());
                            pre.setValue(f.getValue() / 2 + pre.getValue() / 2);
                            added = true;
                            break;
                        } else if (Math.abs(chdif) < threshold) {
                            int df = pre.getFloor() - f.getFloor();
                            if (Math.abs(chdif) == 1) {
                                // value difference of exactly 1, do nothing here.
                                added = false;
                            } else {
                                f.setFloor(pre.getFloor() - (int) Math.signum(df));
                                f.setFixed(true);
                                added = true;
                                break;
                            }
                        } else {
                            added = false;
                        }
                    } else {
                        added = false;
                    }
                }
                pre = f;
                added = false;
            }
        }
        return found;
    }
}
