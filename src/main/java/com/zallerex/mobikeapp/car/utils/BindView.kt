/*
 * Lets an activity declare its views as read-only delegated properties, each backed by its own
 * small caching delegate.
 */
package com.zallerex.mobikeapp.car.utils

import android.app.Activity
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * A view of the activity's layout as a property: looked up by its id on first use (after
 * setContentView) and kept; a missing view throws.
 */
fun <V : View> Activity.bindView(id: Int): ReadOnlyProperty<Activity, V> = ViewById(id)

private class ViewById<V : View>(private val id: Int) : ReadOnlyProperty<Activity, V> {
    private var view: V? = null

    override fun getValue(thisRef: Activity, property: KProperty<*>): V {
        // For example, a property named title bound to an id absent from the layout throws naming
        // both; a found view is stored, so later reads skip findViewById.
        return view ?: (thisRef.findViewById<V>(id)
                ?: throw IllegalStateException("View ID $id for '${property.name}' not found.")).also { view = it }
    }
}
