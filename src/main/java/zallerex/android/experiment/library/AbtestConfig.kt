/*
 * Moshi-serializable pairing of a factor tag with one AbtestExp, both defaulted.
 */
package zallerex.android.experiment.library

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AbtestConfig(var factorTag: String = "",
                        var abtestExp: AbtestExp = AbtestExp()) {
}
