/*
 * Holds the settings of one experiment group, along with a set of partition serial numbers that is
 * computed on first use. Helpers test whether a group is a control group or a test group.
 */
package zallerex.android.experiment.library

import com.squareup.moshi.JsonClass
import zallerex.android.experiment.utils.ZallerexBase64

@JsonClass(generateAdapter = true)
data class AbtestGroup(
    var expId: Int = 0,
    var groupId: Int = 0,
    var groupType: GroupType = GroupType.CONTROL_GROUP,
    var partitionSerialNums: List<Int>? = ArrayList(),
    var partitionSerialNums64: String? = "",
    var useBase64Nums: Boolean = false,
    var dilutionRatio: Int? = 1,
    var abtestStrategies: List<Strategy> = emptyList(),
    var whiteList: List<String> = emptyList()
) {
    // it will use partitionSerialNums64 if useBase64Nums is true
    val partitionSerial: Set<Int> by lazy {
        // Computed once, on first read. Later changes to useBase64Nums or to either number field
        // do not change the set.
        if (useBase64Nums) {
            useBase64Nums = true
            // The set decoded from partitionSerialNums64 is also written back to
            // partitionSerialNums as a list.
            ZallerexBase64.getUrlDecoder().decode(partitionSerialNums64).run {
                AbtestUtils.byteArrayToSet(this).also {
                    partitionSerialNums = it.toList()
                }
            }
        } else {
            // A null list gives an empty set.
            partitionSerialNums?.toHashSet() ?: HashSet()
        }
    }

    /**
     * A null group gives false for both checks, since its groupType reads as null.
     */
    companion object {
        // check group type
        fun isControl(group: AbtestGroup?): Boolean = group?.groupType == GroupType.CONTROL_GROUP
        fun isTest(group: AbtestGroup?): Boolean = group?.groupType == GroupType.TEST_GROUP
    }
}
