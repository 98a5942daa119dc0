/*
 * A single stateless function.
 */
package com.zallerex.mobikeapp.api

/**
 * Where an unlock was asked from, as the unlock request's "reqsrc" header tells the server: the
 * code of the source the screen gave ([com.zallerex.mobikeapp.data.UnlockBikeParam.unlockFrom]).
 */
object UnlockSource {

    /**
     * The decimal text of the code, for example 3 gives "3" and -1 gives "-1".
     */
    fun reqSrcOf(unlockFrom: Int): String = unlockFrom.toString()
}
