/*
 * An AndroidWebActivity whose chrome client answers a page's file-input requests by launching the
 * camera for a photo or a video instead of a file picker. onShowFileChooser (API 21+) and
 * openFileChooser (older) store the page's callback. For photos they create a temporary JPEG, then
 * start capture under REQUEST_IMAGE or REQUEST_VIDEO. onActivityResult turns the outcome into URIs
 * and delivers them to the callback that matches the running API level. The client is handed to
 * the parent through openQrScannerActivity.
 */
package com.zallerex.mobikeapp.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FaceIdActivity : AndroidWebActivity() {
    /**
     * Set by onShowFileChooser; receives results on API 21 and above.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Set by openFileChooser. A pending callback is given null before it is replaced.
     */
    private var uploadMessage: ValueCallback<Uri>? = null
    /**
     * Absolute path written by createImageFile. openFileChooser rewrites it with a "file:" prefix
     * so that Uri.parse yields a file URI.
     */
    private var cameraPhotoPath: String? = null
    /**
     * FileProvider content URI, assigned only above API 23 (M).
     */
    private var cameraPhotoUri: Uri? = null
    /**
     * These request codes separate camera results from those passed on to the parent's
     * onActivityResult.
     */
    private val REQUEST_IMAGE = 1001
    private val REQUEST_VIDEO = 1002

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        // Runs after the parent's handling, so the parent's value of backOrFinish is overwritten
        // with false.
        intentParams?.backOrFinish = false
    }


    /**
     * 在图片目录下创建拍照用的临时文件
     * @throws IOException
     */
    @Throws(IOException::class)
    fun createImageFile(): File {
        val sdf = SimpleDateFormat("", Locale.CHINA)
        val time = sdf.format(Date())
        val imageFileName = "JPEG_" + time + "_"
        val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // createTempFile inserts a unique part between prefix and suffix, so repeated calls do not
        // collide. If getExternalFilesDir returns null, the system temp directory is used. It
        // throws IOException when the file cannot be created.
        val image = File.createTempFile(imageFileName, ".jpg", dir)
        cameraPhotoPath = image.absolutePath
        return image
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_IMAGE || requestCode == REQUEST_VIDEO) {
            var results: Array<Uri>? = null
            if (requestCode == REQUEST_IMAGE) {
                if (resultCode == Activity.RESULT_OK) {
                    // A null data intent is taken to mean the camera wrote into the prepared file.
                    // Above M the FileProvider URI is returned; otherwise the stored path is
                    // parsed.
                    if (data == null) {
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            cameraPhotoUri?.let { results = arrayOf(it) }
                        } else {
                            cameraPhotoPath?.let {
                                results = arrayOf(Uri.parse(it))
                            }
                        }
                    } else {
                        val dataUri = data.data
                        dataUri?.let { results = arrayOf(dataUri) }
                    }
                }
            } else if (requestCode == REQUEST_VIDEO) {
                // Video counts only with RESULT_OK and a non-null data URI.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val dataUri = data.data
                    dataUri?.let { results = arrayOf(dataUri) }
                }
            }
            // Below Lollipop only the single URI is passed on, or null after a cancel or a missing
            // result.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                val result = results?.first()
                uploadMessage?.onReceiveValue(result)
            } else {
                // Null results, as after a cancel, end the page's request with no file chosen.
                filePathCallback?.onReceiveValue(results)
            }
            // Clears the legacy callback so it cannot receive a second value later.
            uploadMessage = null
        } else {
            // Request codes other than the two camera codes are passed on unchanged.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Each start re-enables built-in and page zoom, hides the on-screen zoom buttons and allows
     * file access.
     */
    override fun onStart() {
        super.onStart()
        webView.run {
            builtInZoomControls = true
            allowFileAccess = true
            setSupportZoom(true)
            displayZoomControls = false
        }

    }

    /**
     * 创建支持拍照、录像选择文件的WebChromeClient
     */
    override fun openQrScannerActivity(): WebChromeClient? {
        return FaceWebChromeClient()
    }

    inner class FaceWebChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            if (100 != newProgress) {
                if (!NetworkUtils.isNetworkAvailable(this@FaceIdActivity)) {
                }
            }
            super.onProgressChanged(view, newProgress)
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // The title is shown only when it is non-empty and is not itself a network URL, so a
            // page that reports its URL as its title leaves the activity title unchanged.
            if (!URLUtil.isNetworkUrl(title) && !TextUtils.isEmpty(title)) {
                this@FaceIdActivity.setTitle(title)
            }

        }

        // For Android 5.0+
        @SuppressLint("NewApi")
        override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
            this@FaceIdActivity.filePathCallback = filePathCallback
            val acceptTypes = fileChooserParams?.acceptTypes
            if (acceptTypes != null && !acceptTypes.isEmpty()) {
                if (acceptTypes[0] == "image/*") {
                    var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    if (takePictureIntent?.resolveActivity(packageManager) != null) {
                        // Create the File where the photo should go
                        var photoFile: File? = null
                        try {
                            photoFile = createImageFile()
                            takePictureIntent.putExtra("PhotoPath", cameraPhotoPath)
                        } catch (ex: IOException) {
                            // Error occurred while creating the File
                            Timber.i(ex)
                        }

                        // Continue only if the File was successfully created
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M && photoFile != null) {
                            // The authority must match a FileProvider declared for this app.
                            cameraPhotoUri = FileProvider.getUriForFile(this@FaceIdActivity, "com.zallerex.mobikeapp.provider", photoFile)
                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri)
                        }
                    } else {
                        takePictureIntent = null
                    }

                    // Capture starts even when the temp file could not be created, just without an
                    // output location.
                    if (takePictureIntent != null) {
                        this@FaceIdActivity.startActivityForResult(takePictureIntent, REQUEST_IMAGE)
                        return true
                    }
                } else if (acceptTypes[0] == "video/*") {
                    val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                    if (takeVideoIntent.resolveActivity(packageManager) != null) {
                        this@FaceIdActivity.startActivityForResult(takeVideoIntent, REQUEST_VIDEO)
                        return true
                    }
                }
            }
            // Every case that starts no capture answers null at once. Returning true tells the
            // WebView the request was handled.
            filePathCallback?.onReceiveValue(null)
            return true
        }

        //<5.0
        override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String, capture: String) {
            uploadMessage?.onReceiveValue(null)
            uploadMessage = uploadMsg
            if ("image/*" == acceptType) {
                var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                if (takePictureIntent?.resolveActivity(packageManager) != null) {
                    // Create the File where the photo should go
                    var photoFile: File? = null
                    try {
                        photoFile = createImageFile()
                        takePictureIntent.putExtra("PhotoPath", cameraPhotoPath)
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        Timber.i(ex)
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // For example, "/storage/x/JPEG_1.jpg" becomes
                        // "file:/storage/x/JPEG_1.jpg", which onActivityResult later parses.
                        cameraPhotoPath = "file:" + photoFile.absolutePath
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                    } else {
                        takePictureIntent = null
                    }
                } else {
                    takePictureIntent = null
                }

                // Unlike onShowFileChooser, nothing is delivered when no capture starts;
                // uploadMessage stays pending until the next call replaces it.
                if (takePictureIntent != null) {
                    this@FaceIdActivity.startActivityForResult(takePictureIntent, REQUEST_IMAGE)
                }
            } else if ("video/*" == acceptType) {
                val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                if (takeVideoIntent.resolveActivity(packageManager) != null) {
                    this@FaceIdActivity.startActivityForResult(takeVideoIntent, REQUEST_VIDEO)
                }
            }
        }
    }

    companion object FaceIdLauncher {
        /**
         * Puts the title and URL under fixed extra keys and targets this activity explicitly.
         */
        fun createIntent(parent: Activity, title: String, url: String): Intent {
            val intent = Intent(parent, FaceIdActivity::class.java)
            intent.putExtra("com.zallerex.extra.webview.title", title)
            intent.putExtra("com.zallerex.extra.webview.url", url)
            return intent
        }
    }


}
