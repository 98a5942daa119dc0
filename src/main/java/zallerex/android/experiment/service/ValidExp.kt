package zallerex.android.experiment.service

/**
 * An experiment event as handed to the app, field for field the AbtestEvent it comes from.
 */
data class ValidExp(
    val sdkVersion: Int,
    val testId: String?,
    val expId: Int,
    val groupId: Int,
    val groupFieldType: Int,
    val groupFieldValue: String,
    val variation: String,
    val metricName: String,
    val metricValue: String,
    val testType: String
)
