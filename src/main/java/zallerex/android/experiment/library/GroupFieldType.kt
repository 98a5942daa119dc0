/*
 * Only USER_GROUP exists so far; its index 5 is what events carry.
 */
package zallerex.android.experiment.library

/**
 * The field an experiment splits its traffic by; [index] is the value reported with each event.
 */
enum class GroupFieldType(val index: Int) {
    USER_GROUP(5)
}
