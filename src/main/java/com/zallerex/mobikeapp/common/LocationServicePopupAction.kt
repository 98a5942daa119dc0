/*
 * Shows an alert telling the user that location service is off. Its settings button opens the GPS
 * settings screen, and its cancel button only closes the alert. Each step re-reads the host's
 * activity, so logging and navigation are skipped if the activity is gone by then. View and click
 * events are written only through a ZallerexActivity.
 */
package com.zallerex.mobikeapp.common

import com.zallerex.android.app.MessageAction
import com.zallerex.android.appResources
import com.zallerex.common.util.extensions.startGpsSettingsActivity
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ModalHost

class LocationServicePopupAction(private val actionAndUiProvider: ModalHost) : NetworkCallback {
  override fun onNoNetwork() {
    // The view event is logged only when the host activity is a ZallerexActivity. The alert is shown
    // regardless.
    actionAndUiProvider.lifecycleProvider.activityOrNull?.also {
      (it as? ZallerexActivity)?.run {
        writeModelView("b_mobaidanche_mobaidanche_LOCATION_SERVICE_POP_WINDOW_mv", "c_mobaidanche_MAIN_PAGE",
            mapOf<String, String>("action_type" to "OPEN_PAGE", "entity_type" to "POP_WINDOW"))
      }
    }
    // cancelable and canceledOnTouchOutside are both false, so the user must pick one of the two
    // buttons.
    actionAndUiProvider.modalUiProvider
        .alert(appResources.getString(R.string.zallerex_dialog_location_noservice_title)!!,
            appResources.getString(R.string.zallerex_dialog_location_noservice_content)!!,
            positiveButton = MessageAction(R.string.zallerex_dialog_common_setting) {
              actionAndUiProvider.lifecycleProvider.activityOrNull?.also {
                (it as? ZallerexActivity)?.run { writeModelClick("b_mobaidanche_LOCATION_SERVICE_SETTING_mc", "c_mobaidanche_MAIN_PAGE",
                    mapOf<String, String>("action_type" to "CLICK", "entity_type" to "BUTTON")) }
              }
              // The activity is looked up again at click time rather than captured when the alert
              // was built.
              actionAndUiProvider.lifecycleProvider.activityOrNull?.let {
                it.startGpsSettingsActivity()
              }
            },
            negativeButton = MessageAction(R.string.zallerex_cancel) {
              actionAndUiProvider.lifecycleProvider.activityOrNull?.also {
                (it as? ZallerexActivity)?.run { writeModelClick("b_mobaidanche_LOCATION_SERVICE_CANCEL_mc", "c_mobaidanche_MAIN_PAGE",
                    mapOf<String, String>("action_type" to "CLICK", "entity_type" to "BUTTON")) }
              }
            },
            cancelable = false,
            canceledOnTouchOutside = false
        )
  }
}
