/*
 * Runnable that, when run, opens the activity's drawer, passing true for both flags.
 */
package com.zallerex.mobikeapp.ui.maintab

import android.net.Uri

class MainTabActivitySelectTabRunnable(val uri: Uri, val activity: MainTabActivity, val index: Int) : Runnable {
    override fun run() {
        activity.drawerLogic.setDrawerOpen(true, true)
    }

}
