/*
 * Lets an object free what it holds when ReleaseRegistry.releaseAll runs.
 */
package com.zallerex.mobikeapp.minibus.utils;

public interface Releasable {

    void release();
}
