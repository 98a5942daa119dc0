/*
 * Records which route found the group: white list or bucket.
 */
package zallerex.android.experiment.library

/**
 * How a group was found: by the white list of ids, or by the id's bucket.
 */
enum class RetrieveType {
    BUCKET,
    WHITE_LIST
}
