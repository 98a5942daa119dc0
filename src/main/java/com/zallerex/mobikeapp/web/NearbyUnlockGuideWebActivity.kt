/*
 * Shows a web tutorial page. When it is created, it asks the user to switch on the local
 * nearby-unlock preference if that preference is off and the device runs API 18 or newer. onStart
 * reports a page open and onStop reports a page entity event, both with the same tutorial entity
 * info. Each time the activity becomes visible, this yields one event of each kind.
 */
package com.zallerex.mobikeapp.web

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.zallerex.android.app.MessageAction
import com.zallerex.common.proto.FrontEnd
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.model.utils.AppPreferences

class NearbyUnlockGuideWebActivity : AndroidWebActivity() {
    companion object {
        /**
         * Builds an explicit intent for this activity that carries the title and URL under fixed
         * string extra keys.
         */
        fun createIntent(parent: Activity, title: String, url: String): Intent {
            val intent = Intent(parent, NearbyUnlockGuideWebActivity::class.java)
            intent.putExtra("com.zallerex.extra.webview.title", title)
            intent.putExtra("com.zallerex.extra.webview.url", url)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, so the base setup is done before any alert. Because it runs
        // on every creation, a recreated activity asks again while the preference stays off.
        startBleScanInternal()
    }

    override fun onStart() {
        super.onStart()
        val info = EventReporter.buildEntityInfo("GEEK_EXPERIENCE_TUTORIAL", entityType = FrontEnd.EntityType.H5_PAGE)
        EventReporter.trackPageOpen(null, FrontEnd.PageName.MAIN_PAGE, info)
    }

    override fun onStop() {
        super.onStop()
        val info = EventReporter.buildEntityInfo("GEEK_EXPERIENCE_TUTORIAL", entityType = FrontEnd.EntityType.H5_PAGE)
        EventReporter.trackPageEntity(FrontEnd.PageName.MAIN_PAGE, info)
    }

    private fun startBleScanInternal() {
        // There are three cases. Below API 18, where Bluetooth LE first arrived, nothing happens.
        // If the preference is already on, nothing happens. Otherwise a two-button alert is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 4.3 以下不遵守
        } else if (AppPreferences.getInstance().isNearbyUnlockEnabled) {
            // 已经开启
        } else {
            alert(
                    getString(R.string.zallerex_nearby_unlock_local_switch_title),
                    getString(R.string.zallerex_nearby_unlock_local_switch_content),
                    MessageAction(getString(R.string.zallerex_nearby_unlock_local_switch_positive), {
                        // Only the positive action writes the preference. The negative action is
                        // empty, so declining leaves it off and the prompt returns on the next
                        // onCreate.
                        AppPreferences.getInstance().setNearbyUnlockEnabled(true)
                    }),
                    MessageAction(getString(R.string.zallerex_nearby_unlock_local_switch_negative), {
                    })
            );
        }
    }
}
