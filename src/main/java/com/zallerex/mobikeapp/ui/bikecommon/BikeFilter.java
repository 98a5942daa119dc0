/*
 * Single-method predicate saying whether a given StateWorker passes a filter.
 */
package com.zallerex.mobikeapp.ui.bikecommon;

public interface BikeFilter {
    /**
     * {@link StateWorker}是否符合某个期望值。
     */

    public boolean matches(StateWorker workerStation);
}
