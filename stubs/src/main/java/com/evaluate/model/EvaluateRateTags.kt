// Stand-in for the trip evaluation widget library (com.evaluate), which no registry serves: its
// model types, written from the app's callers.
package com.evaluate.model

/**
 * The tags offered for one star rating (1 to 5).
 */
interface EvaluateRateTags {
    val rate: Int
    val tags: List<EvaluateTag>
}
