/*
 * Chooses an experiment group for a user id. The config found for a factor tag is first filtered
 * by a boolean selector over crowd attributes. The id is then matched against group white lists
 * and, failing that, against hashed buckets. The outcome is wrapped in AbtestInfo together with
 * the report handler used for later events.
 */
package zallerex.android.experiment.library

import zallerex.android.experiment.library.RetrieveType.BUCKET
import zallerex.android.experiment.library.RetrieveType.WHITE_LIST

class AbtestHelper @JvmOverloads constructor(
    private val source: ConfigSource, private val systemCrowd: Map<String, String> = emptyMap(),
    private val reportHandler: ReportHandler = IgnoreReport, private val buckets: Buckets = AbtestUtils
) {

    /**
     * 获取实验
     */
    @JvmOverloads
    @JvmName("test")
    fun test(
        factorTag: String, id: String, crowd: Map<String, String> = emptyMap(), exact: Boolean = false
    ): AbtestInfo {
        // systemCrowd is added after the caller's crowd, so on a key clash the system value wins.
        return source.find(factorTag, exact)
            .retrieveGroup(id, crowd + systemCrowd)
            .let { AbtestInfo(it, id, reportHandler) }

    }

    /**
     * Same lookup as test, but it also reports a trigger event through log before returning.
     */
    @JvmOverloads
    @JvmName("get")
    fun get(
        factorTag: String, id: String, crowd: Map<String, String> = emptyMap(), exact: Boolean = false
    ): AbtestInfo = test(factorTag, id, crowd, exact).log()

    private fun AbtestConfig?.retrieveGroup(cid: String, crowd: Map<String, String>): MatchResult {
        return if (this != null) {
            val selected = BoolGrammar.execute(abtestExp.selector, crowd)
            if (selected) {
                abtestExp.retrieveGroup(cid)
            } else {
                NonTarget
            }

        } else {
            NonAbtest
        }
    }

    /**
     * White lists are checked before buckets, so a listed id gets its group even when its bucket
     * lies outside that group's partition.
     */
    private fun AbtestExp.retrieveGroup(cid: String): MatchResult {
        // 白名单命中
        val whiteList = abtestGroups.firstOrNull { it.whiteList.contains(cid) }
        if (whiteList != null) {
            return ValidResult(whiteList, this, WHITE_LIST)
        }

        // The bucket comes from the id and the experiment's layerId, so the same id lands in the
        // same bucket for every experiment in a layer.
        val bucketNo = buckets.getBucketNo(cid, layerId)
        // Several groups may share a bucket. The first whose dilution check passes wins, and if
        // none pass the result is EmptyResult.
        val groups = abtestGroups.filter { it.partitionSerial.contains(bucketNo) }

        // 命中该层
        return groups.firstOrNull { it.dilutionRatio(cid) }
            ?.let { ValidResult(it, this, BUCKET) } ?: EmptyResult
    }

    /**
     * 分流比例
     */
    private fun AbtestGroup.dilutionRatio(cid: String): Boolean =
        buckets.getBucketNo(cid, this.groupId) % (dilutionRatio ?: 1) == 0
}
