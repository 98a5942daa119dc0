/*
 * Shows a ticket page in the web activity, with the screen at full brightness and kept on while
 * the activity is started. createIntent stores the URL under "url", and handleIntent copies it
 * into intentParams after the base handling. onStart applies the window settings and onStop undoes
 * them.
 */
package com.zallerex.mobikeapp.minibus.ui

import android.content.Context
import android.content.Intent
import android.view.WindowManager

import com.zallerex.mobikeapp.web.AndroidWebActivity


class MiniBusTicketActivity : AndroidWebActivity() {
    companion object {
        /**
         * A null url is stored as is.
         */
        fun createIntent(ctx: Context, url: String?): Intent {
            val intent = Intent(ctx, MiniBusTicketActivity::class.java)
            intent.putExtra("url", url)
            return intent
        }
    }


    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        // Runs after super, so it replaces any url the base handling set. If intentParams is null,
        // nothing is written.
        intentParams?.url = intent?.getStringExtra("url")
        intentParams?.backOrFinish = true
    }


    override fun onStart() {
        super.onStart()
        val lp = window.attributes
        // onStop resets this to BRIGHTNESS_OVERRIDE_NONE, handing brightness back to the system
        // setting.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL
        window.attributes = lp
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }


    override fun onStop() {
        super.onStop()
        val lp = window.attributes
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        window.attributes = lp
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

}
