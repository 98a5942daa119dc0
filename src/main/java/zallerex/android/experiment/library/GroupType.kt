/*
 * Two kinds only: every group is either control or test.
 */
package zallerex.android.experiment.library

/**
 * The kind of an experiment group: the control group keeps the old behaviour, the test group gets
 * the variation.
 */
enum class GroupType {
    CONTROL_GROUP,
    TEST_GROUP
}
