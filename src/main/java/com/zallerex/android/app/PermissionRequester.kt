/*
 * Asks for runtime permissions on behalf of a PermissionsFragment and sends the system's answer
 * back to the fragment's callbacks. Each check function calls its handler at once when the
 * permissions are already held. Otherwise it may park a GrantableRequest in a top-level pending
 * variable, then calls requestPermissions with a request code. The fragment must pass its
 * permission result to onRequestPermissionsResult, which picks a branch by request code. On
 * success that branch grants the parked request or calls the handler; on denial it picks the
 * never-ask-again or the denied callback, then clears any parked request.
 */
package com.zallerex.android.app

import android.Manifest
import android.content.Intent
import permissions.dispatcher.GrantableRequest
import permissions.dispatcher.PermissionUtils

/**
 * The request code comes back with the permission result and is the only key the dispatcher uses
 * to tell flows apart, so each code must stay unique.
 */
private const val REQUEST_CAMERA = 9
private const val REQUEST_CAMERA_WITH_INTENT = 10
private const val REQUEST_LOCATION = 11
private const val REQUEST_READ_STORAGE = 12
private const val REQUEST_EXTERNAL_STORAGE = 13
private const val REQUEST_PHONE_STATE = 14
private const val REQUEST_STORAGE_AND_PHONE = 15

/**
 * These arrays are spread into vararg calls with *, and the dispatcher checks the rationale
 * against the array that was requested, e.g. both location permissions for code 11.
 */
private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
private val cameraStoragePermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
private val locationPermissions = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
private val readStoragePermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
private val externalStoragePermissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
private val phoneStatePermissions = arrayOf(Manifest.permission.READ_PHONE_STATE)
private val storageAndPhonePermissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)

/**
 * There is one slot per flow, shared by every fragment instance in the process, so a second
 * request of the same kind before its result arrives replaces the first, and only the latest is
 * granted.
 */
private var pendingCameraRequest: GrantableRequest? = null
private var pendingLocationRequest: GrantableRequest? = null
private var pendingReadStorageRequest: GrantableRequest? = null
private var pendingPhoneStateRequest: GrantableRequest? = null

fun PermissionsFragment.onLocationPermissionGotWithPermissionCheck(nonGPS: Boolean) {
    if (PermissionUtils.hasSelfPermissions(activity, *locationPermissions)) {
        onLocationPermissionGot(nonGPS)
    } else {
        // The stored request keeps nonGPS, because the result callback carries only the code and
        // the grant results.
        pendingLocationRequest = LocationPermissionRequest(this, nonGPS)
        requestPermissions(locationPermissions, REQUEST_LOCATION)
    }
}

fun PermissionsFragment.onCameraPermissionGotWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(activity, *cameraPermissions)) {
        onCameraPermissionGot()
    } else {
        // No arguments need keeping here, so nothing is parked, and the code 9 branch calls
        // onCameraPermissionGot directly.
        requestPermissions(cameraPermissions, REQUEST_CAMERA)
    }
}

fun PermissionsFragment.onCameraPermissionGotWithRequestWithPermissionCheck(intent: Intent, requestCode: Int) {
    // Both camera and read-storage access must already be held; holding only the camera still goes
    // through the request.
    if (PermissionUtils.hasSelfPermissions(activity, *cameraStoragePermissions)) {
        onCameraPermissionGotWithRequest(intent, requestCode)
    } else {
        pendingCameraRequest = IntentPermissionRequest(this, intent, requestCode)
        requestPermissions(cameraStoragePermissions, REQUEST_CAMERA_WITH_INTENT)
    }
}

fun PermissionsFragment.onReadPhoneStateGotWithPermissionCheck(requestCode: Int) {
    if (PermissionUtils.hasSelfPermissions(activity, *phoneStatePermissions)) {
        onReadPhoneStateGot(requestCode)
    } else {
        pendingPhoneStateRequest = PermissionCallRequest(this, requestCode)
        requestPermissions(phoneStatePermissions, REQUEST_PHONE_STATE)
    }
}

// When no rationale should be shown after a denial, the user chose "never ask again".
fun PermissionsFragment.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Example: a location check with nonGPS true and no grant stores the request and asks with
    // code 11. If both location permissions come back granted, the code 11 branch calls grant() on
    // that stored request; if one is refused, the rationale check picks the never-ask-again or the
    // denied callback.
    when (requestCode) {
        REQUEST_READ_STORAGE -> {
            // verifyPermissions passes only when every entry in grantResults is granted, so a
            // partial grant counts as a denial.
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                // If no request is parked, ?. skips the grant, and success produces no callback.
                pendingReadStorageRequest?.grant()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *readStoragePermissions)) {
                    onStorageNeverAskAgain()
                } else {
                    onStorageDenied()
                }
            }
            // The slot is cleared after both outcomes, so a later result for this code cannot
            // replay an old request.
            pendingReadStorageRequest = null
        }
        REQUEST_EXTERNAL_STORAGE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                onReadStoragePermissionGot()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *externalStoragePermissions)) {
                    onStorageNeverAskAgain()
                } else {
                    onStorageDenied()
                }
            }
        }
        REQUEST_LOCATION -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                pendingLocationRequest?.grant()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *locationPermissions)) {
                    onLocationNeverAskAgain()
                } else {
                    onLocationDenied()
                }
            }
            pendingLocationRequest = null
        }
        REQUEST_CAMERA -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                onCameraPermissionGot()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *cameraPermissions)) {
                    onCameraNeverAskAgain()
                } else {
                    onCameraDenied()
                }
            }
        }
        REQUEST_CAMERA_WITH_INTENT -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                pendingCameraRequest?.grant()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *cameraStoragePermissions)) {
                    onCameraWithStorageNeverAskAgain()
                } else {
                    onCameraWithStorageDenied()
                }
            }
            pendingCameraRequest = null
        }
        // Nothing is parked for code 15, and a denial checks the rationale for both write storage
        // and phone state.
        REQUEST_STORAGE_AND_PHONE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                onStorageAndPhoneStateGot()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *storageAndPhonePermissions)) {
                    onStorageAndPhoneStateNeverAskAgain()
                } else {
                    onStorageAndPhoneStateDenied()
                }
            }
        }
        REQUEST_PHONE_STATE -> {
            if (PermissionUtils.verifyPermissions(*grantResults)) {
                pendingPhoneStateRequest?.grant()
            } else {
                if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, *phoneStatePermissions)) {
                    onPhoneStateNeverAskAgain()
                } else {
                    onPhoneStateDenied()
                }
            }
            pendingPhoneStateRequest = null
        }
    }
}
