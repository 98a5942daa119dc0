/*
 * An activity is either idle or saved, carrying an output bundle.
 */
package com.zallerex.android.app

import android.os.Bundle

sealed class ActivityState {
    object Idle : ActivityState()
    class Saved(val outBundle: Bundle) : ActivityState()
}
