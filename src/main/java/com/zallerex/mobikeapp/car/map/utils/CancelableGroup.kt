/*
 * Switches a set of Toggles on together and then forgets them; isOn is true when every member is
 * on, and also whenever the group is empty.
 */
package com.zallerex.mobikeapp.car.map.utils

import java.util.concurrent.CopyOnWriteArrayList

class CancelableGroup : Toggle {
    private val cancelables = CopyOnWriteArrayList<Toggle>()

    fun addCancelable(cancelable: Toggle) {
        cancelables.add(cancelable)
    }

    override fun turnOn() {
        cancelables.forEach { it.turnOn() }
        cancelables.clear()
    }

    override fun isOn(): Boolean = cancelables.all { it.isOn() }

}
