/*
 * Plain data holder for one experiment event, carrying test, experiment and group identifiers plus
 * a metric name and value, all as mutable fields with defaults.
 */
package zallerex.android.experiment.library

data class AbtestEvent(var sdkVersion: Int = 1,
                       var testId: String? = "",
                       var expId: Int = 0,
                       var groupId: Int = 0,
                       var groupFieldType: Int = 5,
                       var groupFieldValue: String = "",
                       var variation: String = "",
                       var metricName: String = "",
                       var metricValue: String = "",
                       var testType: String = "UNKNOWN_TEST_TYPE")
