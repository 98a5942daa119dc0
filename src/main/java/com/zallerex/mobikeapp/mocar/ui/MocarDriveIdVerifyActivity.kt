/*
 * Second step of the car verification: the user photographs a driving licence with the ImagePicker
 * camera, the preview replaces the placeholder, and the submit button uploads a prepared copy
 * through MocarApi.verifyDrivingLicense. Tapping the licence area asks for the camera permission,
 * whose granted callback starts the picker, and the photo comes back in onActivityResult under
 * cameraRequestCode. Failed uploads are counted in a persisted store; from the third failure a
 * dialog offers the web licence upload, which errorHint also opens directly.
 */
package com.zallerex.mobikeapp.mocar.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import com.zallerex.android.AppPreferences
import com.zallerex.android.app.MessageAction
import com.zallerex.android.getAppResources
import com.zallerex.android.os.MainThread
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ToolbarConfig
import com.zallerex.mobikeapp.app.noShowTitleToolbarConfig
import com.zallerex.mobikeapp.imagepicker.ImagePicker
import com.zallerex.mobikeapp.imagepicker.loader.ImageLoaderImpl
import com.zallerex.mobikeapp.mocar.api.MocarApi
import com.zallerex.mobikeapp.model.utils.NetworkUtils
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.rxjava.PreferenceDefaultSubject
import kotlinx.android.synthetic.main.mocar_drive_id_verify_activity.*
import org.snailya.kotlinparsergenerator.d
import java.io.File

class MocarDriveIdVerifyActivity : ZallerexActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mocar_drive_id_verify_activity)
        initView()

    }

    override fun getToolbarConfig(): ToolbarConfig {
        return noShowTitleToolbarConfig
    }


    /**
     * Assigned only in handleImageTaken once a capture exists, the same place that enables the
     * submit button that reads it.
     */
    private lateinit var imagePath: String


    fun initView() {
        // The hint string is parsed as HTML so its markup is rendered rather than shown as text.
        textDrivingHint.text = Html.fromHtml(getString(R.string.mocar_driving_id_hint))

        initImagePicker()


        driveId.setOnClickListener {
            activity.requestCameraPermission()
        }

        errorHint.setOnClickListener {
            openResultPage()
        }

        // Uploads the file returned by NetworkUtils.prepareImage for the captured path rather than
        // the raw capture; the progress dialog spans the request.
        submitDrivingIdButton.setOnClickListener {
            val path = NetworkUtils.prepareImage(activity, imagePath)
            MocarApi.verifyDrivingLicense(File(path))
                    .doOnSubscribe { blockingProgressDialog("驾驶证信息读取中") }
                    .doFinally { dismissProgressDialog() }
                    .subscribe({
                        showToast("验证成功")
                        MainThread.postOnMainThreadDelayed({ finish() }, 3)
                    }, {
                        // Each failure counts toward the limit; below it, ErrorHandler may show
                        // its own toast and the generic retry toast appears only when it shows
                        // none.
                        if (!checkRetryLimit()) {
                            if (!ErrorHandler.showErrorToast(it)) {
                                showToast("驾驶证识别失败，请重试")
                            }

                        }

                    })
        }

    }

    /**
     * Opens the web licence-upload page and closes this screen; errorHint and the retry-limit
     * dialog both lead here.
     */
    private fun openResultPage() {
        startActivity(BaseWebViewActivity
                .createIntent("", H5UrlBuilder.buildDLAuthUrl()))
        finish()
    }

    private lateinit var imagePicker: ImagePicker

    /**
     * The picker comes from getInstance, so these settings for single, uncropped camera shots are
     * applied again each time this screen builds its view.
     */
    private fun initImagePicker() {
        imagePicker = ImagePicker.getInstance()
        imagePicker.setImageLoader(ImageLoaderImpl())
        imagePicker.setShowCamera(true)
        imagePicker.setMultiMode(false)
        imagePicker.setCrop(false)
        imagePicker.setSaveRectangle(false)
    }

    override fun onCameraPermissionGot() {
        // takePicture returning false means the camera could not be opened; otherwise the photo
        // arrives in onActivityResult with cameraRequestCode.
        if (!imagePicker.takePicture(activity, cameraRequestCode)) {
            showToast(R.string.open_camera_error)
        }
    }

    override fun onCameraPermissionDenied() {
        showToast(R.string.camera_permission_hint_text_1)
    }

    override fun onCameraPermissionNeverAskAgain() {
        showToast(R.string.camera_permission_hint_text_1)
    }

    private val cameraRequestCode = 1001

    /**
     * Only a successful camera result is processed; a cancelled capture leaves the previous image
     * and button state unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            cameraRequestCode ->
                if (resultCode == Activity.RESULT_OK) {
                    handleImageTaken()
                }
        }
    }


    private fun handleImageTaken() {
        val context: Context = this
        ImagePicker.addToGallery(context, imagePicker.capturedImagePath)
        // Without a captured path there is nothing to preview or submit, so the button keeps its
        // state and a toast reports the missing image.
        if (imagePicker.capturedImagePath != null) {
            submitDrivingIdButton.isEnabled = true

            imagePath = imagePicker.capturedImagePath
            imgDrivingCamera.visibility = View.GONE
            imagePicker.imageLoader.displayImage(activity, imagePicker.capturedImagePath, imgDrivingId)
        } else {
            showToast(R.string.image_not_found)
        }
    }


    /**
     * A counter separate from the face step, under its own key, starting at 0 and never reset in
     * this class.
     */
    private val driveAttemptsStore = PreferenceDefaultSubject(AppPreferences.preferencesName,
            "verifyMocarDriverId", 0, d.g())

    /**
     * Counts a failed attempt; from the third one on, offers the web upload instead and returns true.
     */
    private fun checkRetryLimit(): Boolean {
        // Example: a stored 0 becomes 1 and returns false; the third failure stores 3, shows the
        // dialog and returns true so the caller skips its toast.
        val attempts = driveAttemptsStore.getValue() + 1
        driveAttemptsStore.setValue(attempts)

        if (attempts >= 3) {
            alert("温馨提示", getAppResources().getString(R.string.mocar_verify_error_hint)!!,
                    MessageAction("去上传") {
                        openResultPage()
                    }, MessageAction("取消"))
            return true
        }

        return false
    }
}
