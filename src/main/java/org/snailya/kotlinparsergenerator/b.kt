package org.snailya.kotlinparsergenerator

/**
 * An enum constant that is written to JSON as its integer value.
 */
interface b {
    val value: Int
}
