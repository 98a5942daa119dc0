// Stand-in for the JSON parser-generator library (org.snailya.kotlinparsergenerator), which no
// registry serves: its adapters, over Jackson, written from their callers.
package org.snailya.kotlinparsergenerator

/**
 * An enum constant that is written to JSON as its integer value.
 */
interface b {
    val value: Int
}
