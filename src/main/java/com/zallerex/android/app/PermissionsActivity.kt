/*
 * Activity base that maps each request call to its matching ...WithPermissionCheck function and
 * supplies the outcome callbacks those checks reach. Requests that carry an Intent start it for a
 * result after a grant; every other default only writes a debug line naming the outcome and the
 * concrete class, so a screen overrides the callbacks it acts on.
 */
package com.zallerex.android.app

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import timber.log.Timber

/**
 * Activity base that asks for runtime permissions through the checks in PermissionsActivityKt and
 * receives their outcome in the callbacks below. A callback that a screen does not override only
 * logs the outcome; a grant that carries an intent starts it.
 */
abstract class PermissionsActivity : AppCompatActivity(), PermissionsProvider {

    /**
     * After the platform's handling, the same request code and grant array go to the two-argument
     * onRequestPermissionsResult, without the permission names.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * The intent and code travel through the check so onCameraPermissionGotWithRequest can start
     * them once granted.
     */
    override fun requestCameraAndReadExternalPermissionWithRequest(cameraIntent: Intent, requestCode: Int) {
        onCameraPermissionGotWithRequestWithPermissionCheck(cameraIntent, requestCode)
    }

    override fun requestLocationPermission() {
        // Always passes false; the default onLocationPermissionGot does not read it.
        onLocationPermissionGotWithPermissionCheck(false)
    }

    /**
     * Only the camera is requested; the scanner itself opens only if a subclass overrides
     * onCameraPermissionGot, since the default just logs.
     */
    override fun openQrScanner() {
        onCameraPermissionGotWithPermissionCheck()
    }

    fun requestCameraPermission() {
        onCameraPermissionGotWithPermissionCheck()
    }

    fun requestReadExternalPermission() {
        onReadExternalPermissionGotWithPermissionCheck()
    }

    /**
     * A null intent still goes through the check; the default grant callback then starts nothing.
     */
    fun requestReadExternalPermission(intent: Intent?, requestCode: Int) {
        onReadExternalPermissionForResultGotWithPermissionCheck(intent, requestCode)
    }

    fun requestStoragePermission() {
        onStoragePermissionGotWithPermissionCheck()
    }

    /**
     * The bundle travels through the check to onStoragePermissionWithRequestGot, whose default
     * logs without reading it.
     */
    fun requestStoragePermissionWithRequest(request: Bundle) {
        onStoragePermissionWithRequestGotWithPermissionCheck(request)
    }

    open fun onCameraPermissionGotWithRequest(intent: Intent, requestCode: Int) {
        // The result comes back to onActivityResult under the same requestCode.
        startActivityForResult(intent, requestCode)
    }

    open fun onReadExternalPermissionForResultGot(intent: Intent?, requestCode: Int) {
        intent?.let { startActivityForResult(it, requestCode) }
    }

    open fun onCameraPermissionGot() = logOutcome("camera granted")

    open fun onCameraPermissionDenied() = logOutcome("camera denied")

    open fun onCameraPermissionNeverAskAgain() = logOutcome("camera never ask again")

    open fun onCameraAndReadExternalPermissionDenied() = logOutcome("camera and storage denied")

    open fun onCameraAndReadExternalPermissionNeverAskAgain() = logOutcome("camera and storage never ask again")

    /**
     * granted is ignored; every call logs as a grant.
     */
    open fun onLocationPermissionGot(granted: Boolean) = logOutcome("location granted")

    open fun onLocationPermissionDenied() = logOutcome("location denied")

    open fun onLocationPermissionNeverAskAgain() = logOutcome("location never ask again")

    open fun onReadPhoneStateGot(requestCode: Int) = logOutcome("phone state granted for $requestCode")

    open fun onReadPhoneStatePermissionDenied() = logOutcome("phone state denied")

    open fun onReadPhoneStatePermissionNeverAskAgain() = logOutcome("phone state never ask again")

    open fun onReadExternalPermissionGot() = logOutcome("read storage granted")

    open fun onReadExternalPermissionDenied() = logOutcome("read storage denied")

    open fun onReadExternalPermissionNeverAskAgain() = logOutcome("read storage never ask again")

    open fun onStoragePermissionGot() = logOutcome("storage granted")

    open fun onStoragePermissionWithRequestGot(request: Bundle) = logOutcome("storage granted for a request")

    open fun onStoragePermissionDenied() = logOutcome("storage denied")

    open fun onStoragePermissionAskAgain() = logOutcome("storage never ask again")

    open fun onStorageAndPhoneStatePermissionGot() = logOutcome("storage and phone state granted")

    open fun onStorageAndPhoneStatePermissionDenied() = logOutcome("storage and phone state denied")

    open fun onStorageAndPhoneStatePermissionAskAgain() = logOutcome("storage and phone state never ask again")

    private fun logOutcome(outcome: String) {
        // javaClass.simpleName names the concrete subclass, so the line shows which screen got the
        // outcome.
        Timber.d("permission %s in %s", outcome, javaClass.simpleName)
    }
}
