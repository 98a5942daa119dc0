/*
 * Fragment base with its own permission callbacks, named differently from PermissionsActivity's;
 * results of the fragment's own requests reach it through the platform's
 * onRequestPermissionsResult, which is forwarded to a two-argument form. The intent-carrying
 * camera grant starts the intent from the fragment; the other defaults only log.
 */
package com.zallerex.android.app

import android.content.Intent
import android.support.v4.app.Fragment
import timber.log.Timber

/**
 * Fragment base that asks for runtime permissions through the checks in PermissionRequester and
 * receives their outcome in the callbacks below. A callback that a screen does not override only
 * logs the outcome; a grant that carries an intent starts it.
 */
abstract class PermissionsFragment : Fragment() {

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Same request code and grant array, without the permission names.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    open fun onCameraPermissionGotWithRequest(intent: Intent, requestCode: Int) {
        // Started from the fragment, so its onActivityResult gets the result under requestCode.
        startActivityForResult(intent, requestCode)
    }

    open fun onCameraPermissionGot() = logOutcome("camera granted")

    open fun onCameraDenied() = logOutcome("camera denied")

    open fun onCameraNeverAskAgain() = logOutcome("camera never ask again")

    open fun onCameraWithStorageDenied() = logOutcome("camera and storage denied")

    open fun onCameraWithStorageNeverAskAgain() = logOutcome("camera and storage never ask again")

    /**
     * granted is ignored; every call logs as a grant.
     */
    open fun onLocationPermissionGot(granted: Boolean) = logOutcome("location granted")

    open fun onLocationDenied() = logOutcome("location denied")

    open fun onLocationNeverAskAgain() = logOutcome("location never ask again")

    /**
     * The request code only appears in the logged text.
     */
    open fun onReadPhoneStateGot(requestCode: Int) = logOutcome("phone state granted for $requestCode")

    open fun onPhoneStateDenied() = logOutcome("phone state denied")

    open fun onPhoneStateNeverAskAgain() = logOutcome("phone state never ask again")

    open fun onReadStoragePermissionGot() = logOutcome("storage granted")

    open fun onStorageDenied() = logOutcome("storage denied")

    open fun onStorageNeverAskAgain() = logOutcome("storage never ask again")

    open fun onStorageAndPhoneStateGot() = logOutcome("storage and phone state granted")

    open fun onStorageAndPhoneStateDenied() = logOutcome("storage and phone state denied")

    open fun onStorageAndPhoneStateNeverAskAgain() = logOutcome("storage and phone state never ask again")

    private fun logOutcome(outcome: String) {
        // javaClass.simpleName names the concrete fragment, such as a screen subclass, not this
        // base.
        Timber.d("permission %s in %s", outcome, javaClass.simpleName)
    }
}
