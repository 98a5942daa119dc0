/*
 * One function; both cid and layerId may be null.
 */
package zallerex.android.experiment.library

/**
 * Maps an id and a layer to the bucket the id falls in on that layer.
 */
interface Buckets {
    fun getBucketNo(cid: String?, layerId: Int?): Int
}
