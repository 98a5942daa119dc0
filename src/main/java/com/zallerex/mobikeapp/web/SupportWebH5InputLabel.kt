/*
 * Lets an HTML file input inside an AndroidWebView open a system picker that offers an optional
 * camera capture, and hands the chosen file back to the page. The nested chrome client forwards
 * the WebView's file-chooser hooks to onChooseFile (the single-Uri form) or onChooseFiles (the
 * Uri-array form). Each of these stores the page's callback and launches a chooser through the
 * permissions provider with request code 1. The host must then pass its activity results to
 * onActivityResult. That method finds the chosen or captured file, delivers it to the stored
 * callback and clears the callback.
 */
package com.zallerex.mobikeapp.web

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.zallerex.android.app.AppContext
import com.zallerex.android.app.PermissionsProvider
import com.zallerex.android.resources
import com.zallerex.common.util.LogUtils
import com.zallerex.mobikeapp.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * baseIve must also implement ProgressCallback, because attachChromeClient casts it and a failed
 * cast throws ClassCastException.
 */
class SupportWebH5InputLabel(private val baseIve: BaseWebView, private val permissionsProvider: PermissionsProvider, private val clientListener: UrlCallback?) : FileChooserCallback {
    /**
     * Pending callback for the single-Uri chooser; it is cleared by dispatchSingleResult.
     */
    private var uploadCallback: ValueCallback<Uri>? = null
    /**
     * Pending callback for the Uri-array chooser; it is cleared by dispatchResults.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * A "file:" path plus absolute path of the capture target, set only below Android N and used
     * as the last fallback result.
     */
    private var cameraFilePath: String? = null
    /**
     * Content URI of the capture target, set only on Android N and above.
     */
    private var cameraUri: Uri? = null
    private val fileChooserRequestCode = 1

    init {
        // Only an AndroidWebView gets the chrome client, so any other BaseWebView never reaches
        // the file chooser.
        if(baseIve is AndroidWebView) {
            attachChromeClient(baseIve)
        }
    }
    private fun attachChromeClient(view: AndroidWebView) {
        val client = createChromeClient(this, clientListener, baseIve as ProgressCallback)

        view.setAndroidChromeClient(client)
    }

    /**
     * Builds the client that attachChromeClient installs; this object is passed in as the
     * FileChooserCallback.
     */
    open fun createChromeClient(iWebViewChromeClientH5Input: FileChooserCallback, clientListener: UrlCallback?, clientProgressListener: ProgressCallback): AndroidWebViewSupportH5WebChromeClient {
        return AndroidWebViewSupportH5WebChromeClient(iWebViewChromeClientH5Input, clientListener, clientProgressListener)
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?): Boolean {
        // On Lollipop and above the array callback is used, and dispatchResults runs even when
        // results stay null, so a cancelled pick still releases the page's input.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            var results: Array<Uri>? = null

            //Check if response is positive
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == fileChooserRequestCode) {
                    // A matching result with no pending callback is reported as unhandled and
                    // nothing is delivered.
                    if (filePathCallback == null) return false
                    // A picked document comes back as the intent's data. When the camera wrote to
                    // EXTRA_OUTPUT, the returned intent may carry no data, so the capture target
                    // is used instead.
                    if (intent != null && intent.dataString != null) {
                        results = arrayOf(Uri.parse(intent.dataString))
                    } else {
                        val cameraUri = cameraUri
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && cameraUri != null) {
                            results = arrayOf(cameraUri)
                        }
                        val cameraFilePath = cameraFilePath
                        // Below N the fallback is the stored path, for example "file:" followed by
                        // the image's absolute path.
                        if (results == null && cameraFilePath != null) {
                            results = arrayOf(Uri.parse(cameraFilePath))
                        }
                    }
                }
            }
            dispatchResults(results)
        } else {
            if (requestCode == fileChooserRequestCode) {
                // Below Lollipop only request code 1 is handled. A non-OK result or a missing
                // intent delivers null.
                if (uploadCallback == null) return false
                var result: Uri? = null
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.data
                }

                dispatchSingleResult(result)
            }
        }

        // return true if the result is the file chooser
        return fileChooserRequestCode == requestCode
    }

    override fun onChooseFile(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        // Any earlier pending request is answered with null before it is replaced, so it is never
        // left unanswered.
        uploadCallback?.onReceiveValue(null)
        uploadCallback = uploadMsg
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = acceptType
        var intent = Intent.createChooser(i, resources.getString(R.string.chose))
        // The request code must match fileChooserRequestCode, because onActivityResult only
        // recognises that code.
        permissionsProvider.requestCameraAndReadExternalPermissionWithRequest(intent, fileChooserRequestCode)
    }

    override fun onChooseFiles(filePathCallback: ValueCallback<Array<Uri>>, acceptType: String?) {
        val callback = this.filePathCallback
        callback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback

        var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        //We check if the camera app exists
        if (takePictureIntent!!.resolveActivity(AppContext.get().packageManager) != null) {
            var photoFile: File? = null
            //We define the photo naming of the photo name/date/time
            try {
                // If createImageFile throws, photoFile stays null, no EXTRA_OUTPUT is set, and the
                // camera entry is still offered.
                photoFile = createImageFile()
                takePictureIntent.putExtra("PhotoPath", cameraFilePath)
            } catch (ex: IOException) {

            }

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {  // use FileProvider on N and higher
                if (photoFile != null) {
                    // The authority string must match the FileProvider declared for this app, or
                    // getUriForFile throws.
                    cameraUri = FileProvider.getUriForFile(baseIve.context, "com.zallerex.mobikeapp.provider", photoFile)
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                }
            } else {
                if (photoFile != null) {
                    cameraFilePath = "file:" + photoFile.absolutePath
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                }
            }
        } else {
            takePictureIntent = null
        }
        //We create the chooser so the user can select between choosing a picture or taking a new one
        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        // With no accept type from the page, the picker is limited to images.
        contentSelectionIntent.type = acceptType ?: "image/*";

        val intentArray: Array<Parcelable>
        if (takePictureIntent != null) {
            intentArray = arrayOf(takePictureIntent)
        } else {
            intentArray = arrayOf<Parcelable>()
        }

        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, resources.getString(R.string.chose))
        // Initial intents place the camera entry beside the content picker; the array is empty
        // when no camera app exists.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

        //We start the chooser intent
        permissionsProvider.requestCameraAndReadExternalPermissionWithRequest(chooserIntent, fileChooserRequestCode)
    }

    private fun dispatchSingleResult(result: Uri?) {
        uploadCallback?.onReceiveValue(result)
        uploadCallback = null
    }
    /**
     * The callback is cleared after delivery, so a second result for the same request finds
     * nothing and is dropped.
     */
    private fun dispatchResults(result: Array<Uri>?) {
        val callback = filePathCallback
        if (callback != null) {
            callback.onReceiveValue(result)
            LogUtils.logError("let " + (filePathCallback == null) +"  , result = " + result?.firstOrNull()?.toString())
            LogUtils.logError("also")


            filePathCallback = null
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun createImageFile(): File {
        // The timestamp has the form yyyyMMdd_HHmmss. createTempFile adds random characters
        // between the prefix and ".jpg", so names stay unique. If getExternalFilesDir returns
        // null, Java falls back to its default temp directory.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())

        val image = File.createTempFile(
                "img_" + timeStamp + "_", //prefix
                ".jpg", //suffix
                baseIve.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES))//directory

        return image
    }
    class AndroidWebViewSupportH5WebChromeClient(private val iWebViewChromeClientH5Input: FileChooserCallback, clientListener: UrlCallback?, listener: ProgressCallback) : AndroidWebView.CommonZallerexWebChromeClient(clientListener, listener) {


        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            iWebViewChromeClientH5Input.onChooseFile(uploadMsg, acceptType, capture)
        }

        @TargetApi(21)
        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
            val acceptTypes = fileChooserParams.getAcceptTypes()

            iWebViewChromeClientH5Input.onChooseFiles(filePathCallback, acceptTypes.firstOrNull())
            return true
        }

    }
}
