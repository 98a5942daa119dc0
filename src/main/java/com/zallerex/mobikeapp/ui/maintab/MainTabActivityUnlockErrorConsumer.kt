/*
 * Error handler for the unlock flow. Only unlock-dialog-state exceptions are acted on: it clears a
 * stored overseas flag, then shows the exception's pre-check warnings, and their links open
 * through the alerter. Any other throwable is ignored.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.meituan.android.cipstorage.CipsChannel
import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.net.common.UnlockDialogStateException
import com.zallerex.mobikeapp.ui.bikecommon.PreCheckAlerter
import io.reactivex.functions.Consumer

class MainTabActivityUnlockErrorConsumer(private val activity: MainTabActivity) : Consumer<Throwable> {
    override fun accept(t: Throwable) = handleUnlockError(t)

    private fun handleUnlockError(t: Throwable) {
        when (t) {
            is UnlockDialogStateException -> {
                // Opens the storage channel by name with mode 2 and sets its overseas key to false
                // before any warning is shown.
                val mainProvider = CipsChannel.instance(AppContext.getContext(),
                        "bike_overseas", 2)
                mainProvider.setBoolean("overseas", false)


                val alerter = PreCheckAlerter(activity)
                // Each link the user picks from the warnings is opened with the exception's code
                // attached.
                alerter.showWarnings(t.info) { uriString: String ->
                    alerter.openUri(activity, t.code, uriString)
                }
            }
        }
    }

}
