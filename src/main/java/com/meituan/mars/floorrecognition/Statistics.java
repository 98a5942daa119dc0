/*
 * Stateless helpers over lists of Double that return 0 instead of throwing on null, empty or
 * degenerate input.
 */
package com.meituan.mars.floorrecognition;

import java.util.List;

/**
 * The sample statistics the floor detector uses.
 */
public final class Statistics {
    private Statistics() {
    }

    /**
     * The mean of the values; 0 for none.
     */
    public static double mean(List<Double> values) {
        if (values == null || values.isEmpty()) {
            return 0;
        }
        double sum = 0;
        for (Double v : values) {
            sum += v;
        }
        return sum / values.size();
    }

    /**
     * The least-squares slope of y over x (pairs taken up to the shorter list); 0 with fewer than
     * two pairs or with all x equal.
     */
    public static double slope(List<Double> x, List<Double> y) {
        if (x == null || y == null) {
            return 0;
        }
        int n = Math.min(x.size(), y.size());
        if (n < 2) {
            return 0;
        }
        double mx = 0;
        double my = 0;
        for (int i = 0; i < n; i++) {
            mx += x.get(i);
            my += y.get(i);
        }
        mx /= n;
        my /= n;
        double sxy = 0;
        double sxx = 0;
        for (int i = 0; i < n; i++) {
            double dx = x.get(i) - mx;
            sxy += dx * (y.get(i) - my);
            sxx += dx * dx;
        }
        // For example, x = 1, 2, 3 and y = 2, 4, 6 give means 2 and 4, sxy = 4 and sxx = 2, so the
        // slope is 2.
        return sxx == 0 ? 0 : sxy / sxx;
    }
}
