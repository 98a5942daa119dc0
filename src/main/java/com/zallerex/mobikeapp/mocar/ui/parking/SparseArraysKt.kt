package com.zallerex.mobikeapp.mocar.ui.parking

import android.util.SparseArray

/**
 * Index assignment for SparseArray, delegating to put.
 */
operator fun <E> SparseArray<E>.set(key: Int, value: E) {
    // put replaces any value already stored under the key, so assigning again overwrites it.
    put(key, value)
}
