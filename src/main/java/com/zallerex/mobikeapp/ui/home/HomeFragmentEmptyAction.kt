package com.zallerex.mobikeapp.ui.home

import io.reactivex.functions.a

/**
 * RxJava action that does nothing on completion.
 */
internal object HomeFragmentEmptyAction : a {

    override fun a() {
        // Nothing
    }
}
