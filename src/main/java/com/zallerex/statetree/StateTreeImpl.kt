/*
 * Each node holds its data, its shortcut children and an owner: the child on the active path, or
 * itself when it is the deepest active node. setData first offers the data to shortcut children.
 * If none takes it, the node finds the nearest ancestor whose data matches the new data at that
 * level, collects leave actions for the old path below it and enter actions for the new path, and
 * dispatches them. A child's data reaches its parent's level through getState().
 */
package com.zallerex.statetree

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

class StateTreeImpl<P, T>(private val parent: StateTreeImpl<*, *>?, private var data: T?, private val activatable: Boolean,private val shortcut:((P)->T?)?) : StateTree<T> where T : TreeData<P> {

    override fun getData(): T? {
        return data
    }

    override fun setData(data: T) {
        applyData(data, false)
    }

    override fun <E : TreeData<T>> createChild(activatable: Boolean): StateTree<E> {
        return StateTreeImpl(this, null, activatable,null)
    }

    override fun <E : TreeData<T>> createChildWithShortcut(shortcut: (T) -> E?, activatable: Boolean): StateTree<E> {
        // Only these registered children get data routed down by applyData.
        return StateTreeImpl(this, null, activatable, shortcut).apply { children.add(this) }
    }

    private var updating = false

    private val children = mutableListOf<StateTreeImpl<*, *>>()

    override fun setUpdating(updating: Boolean) {
        // Setting true is ignored on a tree without a parent, so an updating tree always has a
        // parent, which applyData relies on.
        when {
            !updating -> this.updating = false
            //If the parent is alive
            parent != null -> {
                this.updating = true
                refreshParent()
            }
        }
    }

    override fun refreshParent() {
        parent?.reapplyData()
    }

    /**
     * Returns false when there is no shortcut or the shortcut yields null.
     */
    fun applyShortcut(p: Any) : Boolean{
        @Suppress("UNCHECKED_CAST")
        val shortcutData : T? = shortcut?.invoke(p as P)
        return if (shortcutData!= null) {
            setData(
                shortcutData
            )
            true
        }else{
            false
        }
    }
    override fun observeChanges(): Observable<StateTreeChange<T>> {
        return changeSubject
    }

    private val changeSubject = BehaviorSubject.create<StateTreeChange<T>>()

    private fun setDataQuietly(@Suppress("UNCHECKED_CAST") t: Any?) {
        applyData(t as T, true)
    }

    fun updateData(t: T?) {
        data = t
    }

    fun enterAction(t: T): Action {
        return Action(this, StateTreeChange(true, t, false))
    }

    fun leaveAction(): Action {
        return Action(this, StateTreeChange(false, getNonNullData(), false))
    }

    /**
     * Observers see getData() already holding the entered data, or still holding the leaving data.
     */
    @Suppress("UNCHECKED_CAST")
    fun dispatchChange(c: StateTreeChange<*>) {
        if (c.isEnter) {
            updateData(c.data as T?)
            changeSubject.onNext(c as StateTreeChange<T>)
        } else {
            changeSubject.onNext(c as StateTreeChange<T>)
            updateData(null)
        }
    }

    /**
     * Compares o with each level's data via getState() and throws at the root if nothing matches.
     */
    private fun findOwner(o: Any?): StateTreeImpl<*,*> {
        if (data == o) {
            return this
        } else {
            return parent!!.findOwner((o as TreeData<Any>).getState())
        }

    }

    /**
     * Leave actions are added deepest first; a null owner means this tree is off the active path.
     */
    private fun collectActions(list: MutableList<Action>) {
        if (owner != this) {
            val o = owner
            if (o != null) {
                o.collectActions(list)
                list.add(o.leaveAction())
            } else {
                throw IllegalStateException("This might be caused by updating state tree inside a onChange")
            }
        }

        owner = null
    }

    /**
     * Enter actions are added outermost first, and each tree's owner becomes the child below it,
     * with the leaf owning itself.
     */
    private fun collectParentActions(node: TreeData<Any>, target: StateTreeImpl<*, *>, newOwner: StateTreeImpl<*,*>, list: MutableList<Action>) {
        if (target != this) {
            parent!!.collectParentActions(node.getState() as TreeData<Any>, target, this, list)
            list.add(enterAction(node as T))
        }
        owner = newOwner
    }

    /**
     * A parentless tree starts active as its own owner.
     */
    private var owner: StateTreeImpl<*, *>? = if (parent == null) {
        this
    } else {
        null
    }

    @Synchronized
    private fun applyData(@Suppress("UNCHECKED_CAST") t: T, quiet: Boolean) {
        for (child in children) {
            if (child.applyShortcut(t)) {
                return
            }
        }
        // Reached only when no shortcut child took the data.
        require(activatable) { "You said you will not activate this thing!!!" }
        if (!quiet) {
            //Find a root that is updating
            var by: StateTreeImpl<*, *>? = null
            var current: StateTreeImpl<*, *>? = this
            var currentData: TreeData<Any> = t as TreeData<Any>
            var byData: TreeData<Any>? = null
            // by ends as the updating tree nearest the root, and its parent is then given the
            // matching level of data quietly.
            while (current != null) {
                if (current.updating) {
                    by = current
                    byData = currentData
                }
                current = current.parent
                if (current == null) {
                    break
                }
                currentData = currentData.getState() as TreeData<Any>
            }
            if (by != null) {
                val parent = by.parent
                parent!!.setDataQuietly(byData!!.getState())
                return
            }
        }

        val target = findOwner(t)
        val actions = mutableListOf<Action>()

        target.collectActions(actions)
        val leaveCount = actions.size

        collectParentActions(t as TreeData<Any>, target, this, actions)

        var i = 1

        var li: Int
        var ri: Int

        // Pairs outermost leaves with outermost enters: leaves [C, B] and enters [B, C2] compare B
        // with B, then C with C2, and any same-tree pair is flagged isUpdate.
        while (true) {
            li = leaveCount - i
            if (li < 0) {
                break
            }

            ri = leaveCount + i - 1

            if (ri >= actions.size) {
                break
            }

            val left = actions[li]
            val right = actions[ri]

            if (left.member == right.member) {
                actions[li] = left.copy(change = left.change.copy(isUpdate = true))
                actions[ri] = right.copy(change = right.change.copy(isUpdate = true))
            }

            i++
        }

        // All leaves are dispatched before any enter.
        for (action in actions) {
            action.member.dispatchChange(action.change)
        }
    }

    private fun reapplyData() {
        // Requires this tree to hold data.
        setData(data!!)
    }


    data class Action(val member: StateTreeImpl<*, *>, val change: StateTreeChange<*>)
}
