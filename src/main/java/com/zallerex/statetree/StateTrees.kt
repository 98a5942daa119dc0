package com.zallerex.statetree

/**
 * A root tree's data is its own state type, so it has no parent.
 */
fun <T : TreeData<T>> createTree(data: T, activatable:Boolean): StateTree<T> {
    return StateTreeImpl(null, data, activatable,null)
}

fun createRootTree(activatable: Boolean): StateTree<RootState> {
    return createTree(root, activatable)
}

/**
 * A single shared instance, used as the data of every root tree.
 */
val root = RootState()
