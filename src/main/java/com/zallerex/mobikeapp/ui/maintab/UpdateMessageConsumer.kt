/*
 * Shows the update's message as a toast, but only when the message is non-empty; an empty message
 * shows nothing.
 */
package com.zallerex.mobikeapp.ui.maintab

import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.data.UpdateAutoReNew
import io.reactivex.functions.Consumer

internal object UpdateMessageConsumer :
    Consumer<UpdateAutoReNew> {
    override fun accept(uarn: UpdateAutoReNew) =
        showUpdateMessage(uarn)

    private fun showUpdateMessage(uarn: UpdateAutoReNew) {
        if(uarn.message.length > 0)
            showToast(uarn.message)
    }

}
