/*
 * Implementers inherit getState, which delegates to RootFactory.createRoot. That method ignores
 * its argument and returns StateTrees.root, so every implementer yields the same root object.
 */
package com.zallerex.statetree

/**
 * The data of a tree right below a root tree: its parent state is the data of the root tree, the
 * shared [StateTrees.root].
 */
interface StateTreeRoot : TreeData<RootState> {
    override fun getState(): RootState = RootFactory.createRoot(this)

    object RootFactory {
        /**
         * The parent state of [data]: every root tree holds the one shared root, so a first-level
         * data always hangs under it.
         */
        @JvmStatic
        fun <T : StateTreeRoot> createRoot(@Suppress("UNUSED_PARAMETER") data: T): RootState = StateTrees.root
    }
}
