/*
 * Creates parentless trees; every root tree created here shares the single RootState instance.
 */
package com.zallerex.statetree

object StateTrees {

@JvmStatic
fun <T : TreeData<T>> createTree(data: T, activatable:Boolean): StateTree<T> {
    return StateTreeImpl(null, data, activatable,null)
}

@JvmStatic
fun createRootTree(activatable: Boolean): StateTree<RootState> {
    return createTree(root, activatable)
}

@JvmStatic
val root = RootState()
}
