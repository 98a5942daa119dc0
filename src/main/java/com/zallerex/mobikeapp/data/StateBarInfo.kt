/*
 * Immutable state bar entry: type, optional message, button text, link, status and id, a
 * stateBarType defaulting to -1, and an optional callback.
 */
package com.zallerex.mobikeapp.data

import android.support.annotation.Keep

@Keep
data class StateBarInfo(
        val type: Int,
        val msg: String?,
        val buttonTips: String?,
        val link: String?,
        val status: Int?,
        val id: Int?,
        val stateBarType: Int = -1,
        val action: (() -> Unit)? = null
) {
    // Empty info: type 0, status 0, everything else unset
    constructor() : this(0, null, null, null, 0, null)
}
