/*
 * P is the parent data's type, so each level declares the type of the level above it.
 */
package com.zallerex.statetree

/**
 * The data of a tree in a StateTree. [getState] gives the data of the parent tree this data sits
 * under, so a change can be traced up to the root.
 */
interface TreeData<P> {
    fun getState(): P
}
