/*
 * Calls call with the receiver only when it is neither null nor empty.
 */
package com.zallerex.mobikeapp.net.network.retrofit

fun String?.runIfNotEmpty(call: (String) -> Unit) {
    if (!this.isNullOrEmpty()) call(this!!)
}
