package com.zallerex.mobikeapp.livedata

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.MutableLiveData

/**
 * Clears the value after a non-null one has been delivered, so each value is observed only once.
 */
class SingleEventLiveData<T> : MutableLiveData<T>() {

    override fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        super.observe(owner, Observer {
            observer.onChanged(it)
            if (it == null) {
                return@Observer
            }

            // Clearing after delivery means observers attached later never receive the same
            // non-null value; null clears are passed on but never trigger another clear.
            value = null
        })
    }
}
