/*
 * Opens the camera from a BaseWebViewActivity when camera permission is already granted. Otherwise
 * it asks for that permission with request code 1.
 */
package com.zallerex.mobikeapp.web

import android.Manifest
import android.support.v4.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

private const val cameraRequestCode = 1

private val storagePermissions = Array(1) { android.Manifest.permission.READ_EXTERNAL_STORAGE }
private val cameraPermissions = Array(1) { Manifest.permission.CAMERA }

fun BaseWebViewActivity.openCameraWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *cameraPermissions))
        openCamera()
    else
        ActivityCompat.requestPermissions(this, cameraPermissions, cameraRequestCode)
}
