/*
 * Wraps the match result for one id and exposes the chosen group's strategies as typed key
 * lookups, plus flags for default, control and test groups. A result that is not a ValidResult
 * acts as no group: ids are null and lookups return the caller's defaults. log and metrics build
 * AbtestEvent records for the report handler and return this for chaining. Trigger events go out
 * once per experiment, group, id and day, tracked in a list shared by all instances.
 */
package zallerex.android.experiment.library

import java.text.SimpleDateFormat
import java.util.Date

class AbtestInfo(private val result: MatchResult, private val paramId: String, private val reportHandler: ReportHandler) {

    companion object {
        /**
         * Holds the ids of trigger events already sent. It lives in the companion object, so
         * deduplication spans every AbtestInfo in the process, and nothing here clears it.
         */
        private val reported = mutableListOf<String>()

        fun getReported() = reported
    }

    private val group: AbtestGroup?
        get() = (result as? ValidResult)?.destGroup

    private val exp: AbtestExp?
        get() = (result as? ValidResult)?.exp

    val expId: Int?
        get() = group?.expId

    val groupId: Int?
        get() = group?.groupId

    val abtestStrategies: List<Strategy>?
        get() = group?.abtestStrategies

    /**
     * True for any result that is not a ValidResult, such as NonAbtest, NonTarget or EmptyResult.
     */
    val isDefault: Boolean
        get() = result !is ValidResult

    val isControl: Boolean
        get() = AbtestGroup.isControl(group)

    val isDefaultOrControl: Boolean
        get() = this.isDefault || this.isControl

    val isTest: Boolean
        get() = AbtestGroup.isTest(group)

    @JvmName("match")
    fun match(key: String, value: String): Boolean = this[key].any { it == value }

    @JvmName("find")
    fun find(key: String): String? = get(key).lastOrNull()

    /**
     * Collects the weights of all strategies with this key and drops null weights. The public
     * getters take the last one, so a later duplicate key overrides an earlier one. Example:
     * strategies (k,"1"), (k,null), (k,"3") give ["1","3"], and find returns "3".
     */
    @JvmName("get")
    private operator fun get(key: String): List<String> =
        this.abtestStrategies?.filter { it.key == key }?.mapNotNull { it.weight } ?: listOf()

    @JvmName("getString")
    fun getString(key: String, defaultVal: String) = get(key).lastOrNull() ?: defaultVal

    @JvmName("getInt")
    fun getInt(key: String, defaultVal: Int): Int {
        val v = get(key).lastOrNull()
        // A present weight must be a decimal integer string, or parseInt throws
        // NumberFormatException instead of returning the default.
        return if (v != null) Integer.parseInt(v) else defaultVal
    }

    @JvmName("getBool")
    fun getBool(key: String, defaultVal: Boolean): Boolean {
        val v = get(key).lastOrNull()
        // parseBoolean yields true only for "true" in any letter case, so any other present value
        // gives false rather than the default.
        return if (v != null) java.lang.Boolean.parseBoolean(v) else defaultVal
    }

    private fun Date.toSimple(): String {
        val simpleDateFormat = SimpleDateFormat("yyyMMdd")
        return simpleDateFormat.format(this)
    }

    fun log(): AbtestInfo {
        if (result is ValidResult) {
            // Joins expId, groupId, the param id and the formatted current date with underscores.
            // Because the date is part of the id, the same user and group report again on a new
            // day.
            val eventId = result.exp.expId.toString() + "_" + result.destGroup.groupId + "_" + paramId + "_" + Date().toSimple()
            // Recording the id before reporting means each distinct id reaches the handler at most
            // once from this method.
            if (eventId !in reported) {
                reported += eventId
                reportHandler.report(
                    AbtestEvent(
                        testType = "ABTEST_TRIGGER",
                        groupFieldValue = paramId,
                        expId = result.exp.expId,
                        groupId = result.destGroup.groupId,
                        testId = eventId,
                        sdkVersion = 2,
                        groupFieldType = result.exp.groupField.index,
                        variation = (if (result.destGroup.groupType == GroupType.TEST_GROUP) "a" else "b"),
                        metricName = "",
                        metricValue = ""
                    )
                )
            }

        }
        return this
    }


    @JvmName("metrics")
    fun metrics(name: String, value: Int = 1): AbtestInfo {
        if (result is ValidResult) {
            // Metric events reuse the trigger event id but are not deduplicated, so every call
            // reports. Nothing is sent when no group was matched.
            val eventId = result.exp.expId.toString() + "_" + result.destGroup.groupId + "_" + paramId + "_" + Date().toSimple()

            reportHandler.report(
                AbtestEvent(
                    testType = "ABTEST_METRIC",
                    groupFieldValue = paramId,
                    expId = result.exp.expId,
                    groupId = result.destGroup.groupId,
                    testId = eventId,
                    sdkVersion = 2,
                    groupFieldType = result.exp.groupField.index,
                    variation = (if (result.destGroup.groupType == GroupType.TEST_GROUP) "a" else "b"),
                    metricName = name,
                    metricValue = value.toString()
                )
            )
        }
        return this
    }
}
