/*
 * Runnable that, when run, closes the activity's drawer through its drawer logic, passing false
 * for both flags.
 */
package com.zallerex.mobikeapp.ui.maintab

import android.net.Uri

class MainTabActivityDeselectTabRunnable(private val uri: Uri, private val activity: MainTabActivity,
                                         private val index: Int) : Runnable {
    override fun run() {
        activity.drawerLogic.setDrawerOpen(false, false)
    }

}
