/*
 * A single-method listener; implementations get one call for each reported exposure.
 */
package com.zallerex.mobikeapp.exp

/**
 * Receives each experiment exposure that the experiment SDK reports.
 */
interface ExpCallback {
    fun report(exp: ZallerexExp)
}
