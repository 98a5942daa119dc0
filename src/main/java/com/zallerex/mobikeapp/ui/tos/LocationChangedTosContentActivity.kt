/*
 * Consent screen for the terms, shown when the located country differs from the one recorded
 * earlier. Agreeing stores the new country as the last visit and closes the screen. Disagreeing
 * offers a choice between staying and ending the whole process.
 */
package com.zallerex.mobikeapp.ui.tos

import com.zallerex.android.app.AndroidActivity
import com.zallerex.android.app.MessageAction
import com.zallerex.android.getAppResources
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.model.utils.AppPreferences

/**
 * 重启之后，从后台进入，定位城市与APP开启时记录的额城市不一致
 * 1.不同意，关闭APP
 */
class LocationChangedTosContentActivity : TosConsentActivity() {

    companion object {
        const val CURRENT_COUNTRY_KEY = "currentCountry"
    }

    override fun onClickAgree() {
        // The country arrives as an int extra under CURRENT_COUNTRY_KEY, and a missing extra
        // stores 0.
        AppPreferences.getInstance().setLastVisit(intent.getIntExtra(CURRENT_COUNTRY_KEY, 0))
        finish()
    }

    override fun onClickDisagree() {
        modalUiProvider.showAlert(
                getAppResources().getString(R.string.zallerex_tos_change_disagree_toast, getTosTitle())!!,
                primaryAction = MessageAction(R.string.zallerex_tos_change_cancel),
                secondaryAction = MessageAction(R.string.zallerex_tos_change_quit) {
                    AndroidActivity.killProcess()
                }
        )
    }
}
