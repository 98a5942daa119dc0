/*
 * Dialog cancel listener that, when the dialog is cancelled, writes the timestamp given at
 * construction into the wrapped Long subject.
 */
package com.zallerex.mobikeapp.ui.maintab

import android.content.DialogInterface
import com.zallerex.rxjava.PreferenceDefaultSubject

internal class MainTabActivityCancelListener (private val subject: PreferenceDefaultSubject<Long>, private val timestamp: Long) :
        DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        subject.setValue(timestamp)
    }
}
