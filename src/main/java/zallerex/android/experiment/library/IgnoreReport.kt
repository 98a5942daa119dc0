/*
 * Report handler whose report discards every event it is given.
 */
package zallerex.android.experiment.library

object IgnoreReport : ReportHandler {
    override fun report(data: AbtestEvent) {
    }
}
