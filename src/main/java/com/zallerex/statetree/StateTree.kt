package com.zallerex.statetree

import io.reactivex.Observable

/**
 * A StateTree maintains a piece of state as a global state.
 *
 * The root tree (RootState) is created through createRootTree(activatable), child trees through
 * [createChild] and [createChildWithShortcut]. Setting data on a tree leaves the trees of the
 * previous state and enters the trees on the path of the new state.
 *
 *  If you have multiple tree states in one tree state on one level, it's strongly suggested you
 *  specify a shortcut function that derives the child's data from this tree's data, that's
 *  how the StateTree searches for its child data.
 */
interface StateTree<T> {

    /**
     * Get the current data of the tree.
     */
    fun getData(): T?

    /**
     * Set state for the state tree.
     */
    fun setData(data: T)

    /**
     * Observe on tree changes.Make sure that any re-complicated operation are delayed and processed
     * AFTER all trees get its data set.
     */
    fun observeChanges(): Observable<StateTreeChange<T>>

    /**
     * Whether the tree is on updating some underlying data now
     */
    fun setUpdating(updating: Boolean)

    /**
     * Create a child. Only a child created as activatable accepts data set on it directly.
     */
    fun <E : TreeData<T>> createChild(activatable: Boolean): StateTree<E>

    /**
     * Reapply the parent's current data to the parent.
     */
    fun refreshParent()

    /**
     * Create a child whose data is derived from this tree's data by [shortcut].
     */
    fun <E : TreeData<T>> createChildWithShortcut(shortcut: (T) -> E?, activatable: Boolean): StateTree<E>

    /**
     * Throws if the tree currently has no data, e.g. after it was left, so call it only when
     * hasData() is true.
     */
    fun getNonNullData() : T{
        return getData()!!
    }

    /**
     * Data is null before the tree is first entered and again after it is left.
     */
    fun hasData() = getData() != null
}
