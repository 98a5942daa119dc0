/*
 * Two singleton levels, each exposing a fixed integer value.
 */
package com.zallerex.modeladx.data

sealed class Level {
    object Primary : Level() {
        val value = 1
    }

    object Secondary : Level() {
        val value = 2
    }
}
