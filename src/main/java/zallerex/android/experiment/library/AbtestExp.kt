/*
 * Experiment description for Moshi's generated adapter: ids, factor tag, grouping field, groups,
 * optional config and sampling settings, all defaulted.
 */
package zallerex.android.experiment.library

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.node.NullNode
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AbtestExp(
        var expId: Int = 0,
        var layerId: Int = 0,
        var factorTag: String = "",
        var groupField: GroupFieldType = GroupFieldType.USER_GROUP,
        var abtestGroups: List<AbtestGroup> = emptyList(),
        var config: Config? = null,
        @Transient var selector: JsonNode = NullNode.getInstance(),
        var isSampling: Boolean = false,
        var samplingRatio: Int = 1,
        var partitionType: String = "",
)
