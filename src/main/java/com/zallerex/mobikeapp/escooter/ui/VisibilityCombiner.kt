/*
 * Returns true only when all three inputs are false, for example (false, false, false) → true.
 */
package com.zallerex.mobikeapp.escooter.ui

import io.reactivex.functions.Function3

class VisibilityCombiner : Function3<Boolean, Boolean, Boolean, Boolean> {
    override fun apply(t: Boolean, t2: Boolean, t3: Boolean): Boolean {
        return !t && !t2 && !t3
    }
}
