/*
 * Guards PermissionsActivity methods behind runtime permissions: each WithPermissionCheck
 * extension calls its target at once when the whole permission set is held, and otherwise asks for
 * it under its own request code. Calls that carry arguments first park a callback holding those
 * arguments in a top-level pending slot, which is shared by every PermissionsActivity instance.
 * The activity must forward its onRequestPermissionsResult to the extension at the end. That
 * extension maps the code back to its permission set and runs the parked callback or the
 * no-argument method on success. Otherwise it picks a never-ask-again or denied handler, then
 * empties the slot.
 */
package com.zallerex.android.app

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Codes 0 through 8, one per permission group; the result handler matches on exactly these values,
 * so they must stay distinct, and any other code is ignored.
 */
private val REQUEST_CAMERA = 0
private val REQUEST_CAMERA_AND_READ_EXTERNAL = 1
private val REQUEST_LOCATION = 2
private val REQUEST_READ_EXTERNAL_FOR_RESULT = 3
private val REQUEST_READ_EXTERNAL = 4
private val REQUEST_READ_PHONE_STATE = 5
private val REQUEST_STORAGE_AND_PHONE_STATE = 6
private val REQUEST_STORAGE = 7
private val REQUEST_STORAGE_WITH_REQUEST = 8

/**
 * Each array pairs with the code of the same name; the check call and its result branch must use
 * the same array, because the rationale test runs on it.
 */
private val CAMERA_PERMISSIONS = arrayOf(android.Manifest.permission.CAMERA)
private val CAMERA_AND_READ_EXTERNAL_PERMISSIONS = arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE)
private val LOCATION_PERMISSIONS = arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION)
private val READ_EXTERNAL_FOR_RESULT_PERMISSIONS = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
private val READ_EXTERNAL_PERMISSIONS = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE)
private val READ_PHONE_STATE_PERMISSIONS = arrayOf(android.Manifest.permission.READ_PHONE_STATE)
/**
 * Used here only by the REQUEST_STORAGE_AND_PHONE_STATE result branch.
 */
private val STORAGE_AND_PHONE_STATE_PERMISSIONS = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE)
private val STORAGE_PERMISSIONS = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
private val STORAGE_WITH_REQUEST_PERMISSIONS = arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

/**
 * 在调用需要动态权限的 API 前调用对应的方法进行权限检查。
 * 如果权限已经被授予，直接调用 wrap 的方法；否则发起权限申请，授权结果在 onRequestPermissionsResult 中处理。
 */
fun PermissionsActivity.onReadPhoneStateGotWithPermissionCheck(requestCode: Int) {
  // The check passes only if every listed permission is held; one missing permission sends the
  // whole set to the dialog.
  if (PermissionUtils.hasSelfPermissions(this, *READ_PHONE_STATE_PERMISSIONS)) {
    onReadPhoneStateGot(requestCode)
  } else {
    // The callback captures requestCode for replay after the dialog; a second call before the
    // result overwrites this slot, so only the latest requestCode is replayed.
    pendingReadPhoneStateRequest = ReadPhoneStateCallback(this, requestCode)
    ActivityCompat.requestPermissions(this, READ_PHONE_STATE_PERMISSIONS, REQUEST_READ_PHONE_STATE)
  }
}

/**
 * There is one slot per request code, kept at top level so it outlives the activity instance; null
 * means nothing is waiting.
 */
private var pendingReadPhoneStateRequest: permissions.dispatcher.GrantableRequest? = null

fun PermissionsActivity.onReadExternalPermissionForResultGotWithPermissionCheck(intent: Intent?, requestCode: Int) {
  if (PermissionUtils.hasSelfPermissions(this, *READ_EXTERNAL_FOR_RESULT_PERMISSIONS)) {
    onReadExternalPermissionForResultGot(intent, requestCode)
  } else {
    // A null intent is stored as-is and handed back unchanged on grant.
    pendingReadExternalForResultRequest = ReadExternalPermissionCallback(this, intent, requestCode)
    ActivityCompat.requestPermissions(this, READ_EXTERNAL_FOR_RESULT_PERMISSIONS, REQUEST_READ_EXTERNAL_FOR_RESULT)
  }
}

private var pendingReadExternalForResultRequest: permissions.dispatcher.GrantableRequest? = null

fun PermissionsActivity.onReadExternalPermissionGotWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, *READ_EXTERNAL_PERMISSIONS)) {
    onReadExternalPermissionGot()
  } else {
    // No arguments to keep, so nothing is parked; the result branch calls
    // onReadExternalPermissionGot itself.
    ActivityCompat.requestPermissions(this, READ_EXTERNAL_PERMISSIONS, REQUEST_READ_EXTERNAL)
  }
}

fun PermissionsActivity.onLocationPermissionGotWithPermissionCheck(granted: Boolean) {
  // Both coarse and fine location must be held, so holding coarse alone still triggers a request
  // for both.
  if (PermissionUtils.hasSelfPermissions(this, *LOCATION_PERMISSIONS)) {
    onLocationPermissionGot(granted)
  } else {
    pendingLocationRequest = LocationPermissionCallback(this, granted)
    ActivityCompat.requestPermissions(this, LOCATION_PERMISSIONS, REQUEST_LOCATION)
  }
}

private var pendingLocationRequest: permissions.dispatcher.GrantableRequest? = null

fun PermissionsActivity.onCameraPermissionGotWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, *CAMERA_PERMISSIONS)) {
    onCameraPermissionGot()
  } else {
    // Like the other no-argument checks, this relies on the REQUEST_CAMERA result branch to call
    // onCameraPermissionGot.
    ActivityCompat.requestPermissions(this, CAMERA_PERMISSIONS, REQUEST_CAMERA)
  }
}

fun PermissionsActivity.onCameraPermissionGotWithRequestWithPermissionCheck(intent: Intent, requestCode: Int) {
  // With camera granted but storage not, the check fails and both permissions are requested again
  // under code 1.
  if (PermissionUtils.hasSelfPermissions(this, *CAMERA_AND_READ_EXTERNAL_PERMISSIONS)) {
    onCameraPermissionGotWithRequest(intent, requestCode)
  } else {
    pendingCameraAndReadExternalRequest = CameraPermissionCallback(this, intent, requestCode)
    ActivityCompat.requestPermissions(this, CAMERA_AND_READ_EXTERNAL_PERMISSIONS, REQUEST_CAMERA_AND_READ_EXTERNAL)
  }
}

private var pendingCameraAndReadExternalRequest: permissions.dispatcher.GrantableRequest? = null

fun PermissionsActivity.onStoragePermissionGotWithPermissionCheck() {
  if (PermissionUtils.hasSelfPermissions(this, *STORAGE_PERMISSIONS)) {
    onStoragePermissionGot()
  } else {
    ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_STORAGE)
  }
}

fun PermissionsActivity.onStoragePermissionWithRequestGotWithPermissionCheck(request: Bundle) {
  if (PermissionUtils.hasSelfPermissions(this, *STORAGE_WITH_REQUEST_PERMISSIONS)) {
    onStoragePermissionWithRequestGot(request)
  } else {
    // The Bundle is held by the pending callback until the result for code 8 arrives.
    pendingStorageWithRequest = StoragePermissionCallback(this, request)
    ActivityCompat.requestPermissions(this, STORAGE_WITH_REQUEST_PERMISSIONS, REQUEST_STORAGE_WITH_REQUEST)
  }
}

private var pendingStorageWithRequest: permissions.dispatcher.GrantableRequest? = null

/**
 * 需要在 Activity 的 onRequestPermissionsResult() 调用此方法进行回调确认。
 */
fun PermissionsActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
  // Codes with a pending slot replay the stored call; codes without one call the target method
  // directly.
  when (requestCode) {
    REQUEST_READ_PHONE_STATE -> {
      // Success needs every grant result to be granted, so allowing one of two permissions takes
      // the denial path.
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        pendingReadPhoneStateRequest?.grant()
      } else {
        // A rationale is still allowed if any permission in the set allows one; only when none
        // does is the never-ask-again handler chosen.
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *READ_PHONE_STATE_PERMISSIONS)) {
          onReadPhoneStatePermissionNeverAskAgain()
        } else {
          onReadPhoneStatePermissionDenied()
        }
      }
      // Cleared after either outcome, and after grant has run, so a callback never fires for a
      // later result.
      pendingReadPhoneStateRequest = null
    }
    REQUEST_READ_EXTERNAL_FOR_RESULT -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        // The safe call skips silently when the slot is empty, for example after a new process has
        // started with the slot null.
        pendingReadExternalForResultRequest?.grant()
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *READ_EXTERNAL_FOR_RESULT_PERMISSIONS)) {
          // Shares its failure handlers with REQUEST_READ_EXTERNAL, so those handlers cannot tell
          // the two requests apart.
          onReadExternalPermissionNeverAskAgain()
        } else {
          onReadExternalPermissionDenied()
        }
      }
      pendingReadExternalForResultRequest = null
    }
    // This code has no pending slot, so success calls the no-argument method directly.
    REQUEST_READ_EXTERNAL -> if (PermissionUtils.verifyPermissions(*grantResults)) {
      onReadExternalPermissionGot()
    } else {
      if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *READ_EXTERNAL_PERMISSIONS)) {
        onReadExternalPermissionNeverAskAgain()
      } else {
        onReadExternalPermissionDenied()
      }
    }
    REQUEST_LOCATION -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        // Replays the granted flag captured when the check was made, not the dialog's outcome.
        pendingLocationRequest?.grant()
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *LOCATION_PERMISSIONS)) {
          onLocationPermissionNeverAskAgain()
        } else {
          onLocationPermissionDenied()
        }
      }
      pendingLocationRequest = null
    }
    // Camera alone uses the no-argument handlers, unlike code 1, which replays an intent.
    REQUEST_CAMERA -> if (PermissionUtils.verifyPermissions(*grantResults)) {
      onCameraPermissionGot()
    } else {
      if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *CAMERA_PERMISSIONS)) {
        onCameraPermissionNeverAskAgain()
      } else {
        onCameraPermissionDenied()
      }
    }
    REQUEST_CAMERA_AND_READ_EXTERNAL -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        // Runs only when camera and storage were both granted.
        pendingCameraAndReadExternalRequest?.grant()
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *CAMERA_AND_READ_EXTERNAL_PERMISSIONS)) {
          onCameraAndReadExternalPermissionNeverAskAgain()
        } else {
          onCameraAndReadExternalPermissionDenied()
        }
      }
      pendingCameraAndReadExternalRequest = null
    }
    // Handled like the other no-argument codes, calling the storage-and-phone-state handlers
    // directly.
    REQUEST_STORAGE_AND_PHONE_STATE -> if (PermissionUtils.verifyPermissions(*grantResults)) {
      onStorageAndPhoneStatePermissionGot()
    } else {
      if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *STORAGE_AND_PHONE_STATE_PERMISSIONS)) {
        onStorageAndPhoneStatePermissionAskAgain()
      } else {
        onStorageAndPhoneStatePermissionDenied()
      }
    }
    REQUEST_STORAGE -> if (PermissionUtils.verifyPermissions(*grantResults)) {
      onStoragePermissionGot()
    } else {
      if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *STORAGE_PERMISSIONS)) {
        onStoragePermissionAskAgain()
      } else {
        onStoragePermissionDenied()
      }
    }
    // Shares its failure handlers with REQUEST_STORAGE; only the success path differs, because it
    // replays the parked Bundle.
    REQUEST_STORAGE_WITH_REQUEST -> {
      if (PermissionUtils.verifyPermissions(*grantResults)) {
        pendingStorageWithRequest?.grant()
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *STORAGE_WITH_REQUEST_PERMISSIONS)) {
          onStoragePermissionAskAgain()
        } else {
          onStoragePermissionDenied()
        }
      }
      // Releasing the slot also drops the callback's hold on the Bundle.
      pendingStorageWithRequest = null
    }
  }
}
