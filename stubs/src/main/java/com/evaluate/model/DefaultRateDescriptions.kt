// Stand-in for the trip evaluation widget library (com.evaluate), which no registry serves: the
// default words for each star rating.
package com.evaluate.model

object DefaultRateDescriptions {
    /**
     * The words shown for 1 to 5 stars, in order.
     */
    @JvmStatic
    fun getRateDescriptionList(): List<String> = listOf("Very poor", "Poor", "Fair", "Good", "Excellent")
}
