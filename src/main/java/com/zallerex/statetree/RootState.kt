/*
 * getState creates nothing; every call returns the receiver itself.
 */
package com.zallerex.statetree

/**
 * The data of a root tree. It is its own parent state, so walking up from any tree ends here.
 */
class RootState : TreeData<RootState> {
    override fun getState(): RootState = this
}
