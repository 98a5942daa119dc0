/*
 * Turns each UnlockEvent into a Single<Unit> whose success means the rider agreed to unlock. A
 * SpockConfirm event opens a confirm page, and that page's callbacks settle the Single later. Any
 * other event may show a message sheet on the UI thread, and the Single fails at once.
 */
package com.zallerex.mobikeapp.escooter.logic

import com.zallerex.android.app.MessageAction
import com.zallerex.android.resources
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.UnlockEvent
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.escooter.ui.EScooterUnlockConfirmPage
import io.reactivex.Single
import io.reactivex.subjects.SingleSubject

class EScooterUnlockHandler(private val activity: ZallerexActivity) {

    /**
     * The returned lambda makes a fresh SingleSubject for each event, so no two events share a
     * result. The subject is returned before the rider answers, and it emits only once the confirm
     * page calls back.
     */
    fun createUnlockHandler(): (UnlockEvent) -> Single<Unit> {
        return { event ->
            val subject = SingleSubject.create<Unit>()
            if (event is UnlockEvent.SpockConfirm) {
                EScooterUnlockConfirmPage.start(activity, event.info, 1, object : EScooterUnlockConfirmPage.ConfirmCallback {
                    override fun onConfirm() {
                        subject.onSuccess(Unit)
                    }

                    override fun onCancel() {
                        // Cancelling fails the Single with a bare Exception, the same as the
                        // non-confirm path below. Callers can only tell confirm from cancel by
                        // success versus error, not by the exception type.
                        subject.onError(Exception())
                    }

                })
            } else {
                // For other events only a message sheet is shown and the returned Single fails
                // with a plain Exception, so a caller waiting on it does not stay pending.
                activity.runOnUiThread {
                    when (event) {
                        is UnlockEvent.OutOfCityAreaUnlockAgain -> {
                            activity.bottomSheet(resources.getString(R.string.zallerex_unlock_fail)!!, event.info.eggDescription, positiveAction = MessageAction(R.string.moibike_use_old_ok))
                        }

                        is UnlockEvent.NotSupportUnlock -> {
                            activity.bottomSheet(event.info.data, event.info.eggDescription, positiveAction = MessageAction(R.string.moibike_use_old_ok))
                        }
                        else -> {}
                    }

                }
                // This does not wait for the sheet. runOnUiThread may queue the block when called
                // off the main thread, so the Single can fail before the sheet appears.
                subject.onError(Exception())
            }
            subject
        }
    }
}
