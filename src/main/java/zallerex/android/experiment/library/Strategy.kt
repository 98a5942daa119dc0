/*
 * Holds a key and an optional weight, with a generated Moshi adapter requested.
 */
package zallerex.android.experiment.library

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Strategy(
    var key: String = "",
    var weight: String? = null
) {
}
