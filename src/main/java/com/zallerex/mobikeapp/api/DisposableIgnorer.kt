/*
 * No-op consumer for Disposable values; any subscription handle passed in is dropped.
 */
package com.zallerex.mobikeapp.api

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal object DisposableIgnorer : Consumer<Disposable> {
    override fun accept(t: Disposable) {
    }
}
