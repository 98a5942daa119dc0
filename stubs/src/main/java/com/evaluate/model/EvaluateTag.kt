// Stand-in for the trip evaluation widget library (com.evaluate), which no registry serves: its
// model types, written from the app's callers.
package com.evaluate.model

/**
 * A tag the rider can pick when rating a trip; selection is kept on the tag.
 */
interface EvaluateTag {
    val id: Long
    val text: String
    var isSelected: Boolean
}
