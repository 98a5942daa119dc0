/*
 * Mutable holder of a nullable name, value and detail; create fills all three in one call and
 * requires a non-null name.
 */
package com.zallerex.mobikeapp.bridge.input

class NamedValue {
    var name: String? = null
    var value: String? = null
    var detail: String? = null

    companion object {
        fun create(name: String, value: String?, detail: String?): NamedValue {
            val nv = NamedValue()
            nv.name = name
            nv.value = value
            nv.detail = detail
            return nv
        }
    }
}
