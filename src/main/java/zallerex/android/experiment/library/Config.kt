/*
 * Holds three string settings, each with a default, for the generated Moshi adapter.
 */
package zallerex.android.experiment.library

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Config(
    var crowdSql: String = "",
    var abtestExp: String = "",
    var statLevel: String = ""
)
