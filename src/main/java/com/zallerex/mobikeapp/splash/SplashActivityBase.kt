/*
 * Holds the shared launch behaviour of the splash screen. buildIntent packs the WeChat flag, the
 * deep link and an optional intent to resume into extras. preCreateView unpacks them, and
 * startNext opens either the stored intent or the main tab, then finishes the splash.
 */
package com.zallerex.mobikeapp.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.ActivityCompat
import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity

open class SplashActivityBase : ZallerexActivity(requireLogin = false) {

	/**
	 * Intent that is started instead of the main tab when the splash finishes.
	 */
	private var oldIntent: Intent? = null

	/**
	 * Passed to MainTabActivity's intent factory. It is empty when the launch intent has no such
	 * extra.
	 */
	private var launchedByWeChatDeepLink = ""

	override fun preCreateView(savedInstanceState: Bundle?) {
		super.preCreateView(savedInstanceState)
	
		// Stored in the companion's static property, so the most recent splash launch decides its
		// value for the whole process.
		launchedByWeChat = intent.getBooleanExtra("launchedByWeChat", false)
		launchedByWeChatDeepLink = if (intent.hasExtra("launchedByWeChatDeepLink")) {
			intent.getStringExtra("launchedByWeChatDeepLink")!!
		}
		else {
			""
		}

		// The extra is present only when buildIntent received a non-null oldIntent.
		oldIntent = if (intent.hasExtra("oldIntent")) {
			intent.getParcelableExtra<Parcelable>("oldIntent") as Intent
		}
		else {
			null
		}
	}


	open fun startNext() {

		// A stored intent takes priority, and the deep link is used only when there is none.
		val next = oldIntent ?: MainTabActivity.IntentFactory.createIntent(launchedByWeChatDeepLink)
		ActivityCompat.startActivity(this, next!!, null)
		finish()
	}

	companion object {
		@JvmStatic
		var launchedByWeChat: Boolean = false
			/**
			 * Only this class can change the flag, in preCreateView. Other code can only read it.
			 */
			private set

		fun buildIntent(launchedByWeChat: Boolean, launchedByWeChatDeepLink: String,
		                oldIntent: Intent?): Intent {
			// Builds the intent with the application context from AppContext.get(), for callers
			// that have no Context of their own.
			return buildIntent(AppContext.get(), launchedByWeChat, launchedByWeChatDeepLink, oldIntent)
		}

		fun buildIntent(parent: Context, launchedByWeChat: Boolean, launchedByWeChatDeepLink: String,
		                oldIntent: Intent?): Intent {
			// Always targets SplashActivity, the subclass, so the ad and location flow runs before
			// startNext.
			val intent = Intent(parent, SplashActivity::class.java)
			intent.putExtra("launchedByWeChat", launchedByWeChat)
			intent.putExtra("launchedByWeChatDeepLink", launchedByWeChatDeepLink)
			if (oldIntent != null) {
				intent.putExtra("oldIntent", oldIntent)
			}

			return intent
		}
	}
}
