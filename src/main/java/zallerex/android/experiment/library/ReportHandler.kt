/*
 * One sink for AbtestEvent values, trigger and metric events alike.
 */
package zallerex.android.experiment.library

/**
 * Receives the trigger and metric events of experiments.
 */
interface ReportHandler {
    fun report(data: AbtestEvent)
}
