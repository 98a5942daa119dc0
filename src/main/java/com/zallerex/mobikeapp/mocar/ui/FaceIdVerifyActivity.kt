/*
 * Reuses the parent's ID-card entry screen for a face-liveness check for the car service. Once
 * MocarApi.checkIdCode accepts the entered name and number, initFaceId runs. A positive result
 * leads to the camera permission request, then LivenessActivity, and the returned delta and images
 * go with the card data to MocarApi.verifyIdCodeWithFacialData. Success moves on to
 * MocarDriveIdVerifyActivity. The failure paths go through registerFaceReceiver, which keeps a
 * persisted attempt count and from the third failure offers the web ID form instead. Users already
 * face-verified are forwarded straight to MocarIdCardInfoActivity.
 */
package com.zallerex.mobikeapp.mocar.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.megvii.livenessdetection.LivenessLicenseManager
import com.megvii.livenesslib.LivenessActivity
import com.megvii.livenesslib.util.ConUtil
import com.zallerex.android.AppPreferences
import com.zallerex.android.app.MessageAction
import com.zallerex.android.getAppResources
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.mocar.api.isFaceIdVerified
import com.zallerex.mobikeapp.mocar.api.MocarApi
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.passport.activity.IDCardVerifyActivity
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.observeMainSingle
import org.snailya.kotlinparsergenerator.d

class FaceIdVerifyActivity : IDCardVerifyActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An already verified user is forwarded and this screen finished; returning here skips
        // relabelling the views of a screen that is closing.
        if (isFaceIdVerified()) {
            startActivity(Intent(this, MocarIdCardInfoActivity::class.java))
            finish()
            return
        }
        updateGroupType()
    }

    /**
     * Replaces the parent's texts on the submit button, the no-ID link, the agreement hint and the
     * subtitle so the shared ID-card layout reads as a face-verification step.
     */
    private fun updateGroupType() {
        submitButton.setText(R.string.mocar_face_verify)
        val hint = getAppResources().getString(R.string.mocar_face_verify_error)!!
        noIdcardText.setText(hint)
        verifyAgreeHint.visibility = View.VISIBLE
        verifyAgreeHint.text = getString(R.string.mocar_faceid_agree_hint)

        subTitle.text = getString(R.string.mocar_faceid_verify_hint)
    }


    /**
     * Builds the liveness library's manager objects around this activity and the device UUID
     * string, then returns the Long read from the LivenessLicenseManager; submitIdInfo treats any
     * value above zero as ready to scan, so zero or less blocks the camera step.
     */
    private fun initFaceId(): Long {
        val context = this
        val licenseManager = com.megvii.licensemanager.b(context)
        val livenessLicenseManager = LivenessLicenseManager(context)
        licenseManager.a(livenessLicenseManager)
        licenseManager.c(ConUtil.getUUIDString(context))
        val versionValidityDate = livenessLicenseManager.b()
        return versionValidityDate
    }

    /**
     * The card check and initFaceId run as one chain whose result is delivered on the main thread;
     * the subscription is handed to beforeDestroy.
     */
    override fun submitIdInfo(idCardName: String, idCardNo: String) {
        beforeDestroy(MocarApi.checkIdCode(idCardName, idCardNo)
            .map { initFaceId() }
            .observeMainSingle()
            .doOnSubscribe { showVerifying() }
            .subscribe({
                hideVerifying()
                // A positive value requests the camera, and onCameraPermissionGot then starts the
                // scan; otherwise an attempt is counted and the retry toast shows only below the
                // limit, since at the limit registerFaceReceiver has already shown its dialog.
                if (it > 0L) {
                    requestCameraPermission()
                } else {
                    if (!registerFaceReceiver()) {
                        com.zallerex.infrastructure.basic.showToast("请稍后重试")
                    }
                }
            }, {
                // An error from the card check or initFaceId also counts as an attempt; below the
                // limit showVerifyFailure gets the API message, or null when the error is not an
                // ApiStatusCodeException.
                if (registerFaceReceiver()) {
                    hideVerifying()
                } else {
                    showVerifyFailure((it as? ApiStatusCodeException)?.apiMessage)
                }
            }))
    }

    override fun openManualVerify() {
        resetInfoEdit()
    }

    /**
     * Carries the typed name and number into the web form URL and closes this screen, ending the
     * native flow.
     */
    private fun resetInfoEdit() {
        startActivity(BaseWebViewActivity
                .createIntent("", H5UrlBuilder.buildIdAuthUrl(false, nameInput.text.toString(), numberInput.text.toString())))
        finish()
    }

    override fun onCameraPermissionGot() {
        startActivityForResult(Intent(this, LivenessActivity::class.java), livenessRequestCode)
    }

    override fun onCameraPermissionDenied() {
        showToast(R.string.camera_permission_hint_text_1)
    }

    override fun onCameraPermissionNeverAskAgain() {
        showToast(R.string.camera_permission_hint_text_1)
    }

    /**
     * 自定义请求码
     */
    private val livenessRequestCode = 100

    /**
     * handled becomes true only when an OK liveness result carried a delta string; a cancelled
     * scan, missing data or missing delta falls to the final block.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        var handled = false

        if (requestCode == livenessRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            val extras = data.extras
            val deltaStr = extras?.getString("delta")

            val image = extras?.getSerializable("images")
            var imageMap: Map<String, ByteArray>? = null
            // The images extra is used as a map of names to bytes only when it is a Map; otherwise
            // imageMap stays null and nothing is uploaded.
            if (image != null && image is Map<*, *>) {
                imageMap = image as Map<String, ByteArray>
            }
            deltaStr?.let {
                if (imageMap != null) {
                    // Sends the card name and number, empty when unset, with the delta and images;
                    // the progress dialog opens on subscribe and closes on success or error.
                    beforeDestroy(MocarApi
                            .verifyIdCodeWithFacialData(cardName.orEmpty(), cardNumber.orEmpty(), it, imageMap)
                            .doOnSubscribe { blockingProgressDialog("正在进行人脸识别") }
                            .doFinally { dismissProgressDialog() }
                            .subscribe({
                                showToast("认证成功")
                                finish()
                                startActivity(Intent(this, MocarDriveIdVerifyActivity::class.java))
                            }, {
                                // A rejected face check counts toward the limit; below it,
                                // ErrorHandler gets the first chance to show a toast and the
                                // generic liveness error appears only when it shows none.
                                if (!registerFaceReceiver()) {
                                    if (!ErrorHandler.showErrorToast(it)) {
                                        showToast(R.string.meglive_error)
                                    }
                                }
                            })
                    )
                }
                handled = true
            }
        }

        // A liveness result not handled above, such as a cancelled scan, counts as a failed
        // attempt.
        if (requestCode == livenessRequestCode && !handled) {
            if (!registerFaceReceiver()) {
                showToast(R.string.meglive_error)
            }
        }
    }


    /**
     * Failed attempts are kept under the key verifyMocarId in the app preferences, starting at 0;
     * nothing in this class resets the count.
     */
    private val verifyAttemptStore = PreferenceDefaultSubject(AppPreferences.preferencesName,
            "verifyMocarId", 0, d.g())


    /**
     * Counts a failed attempt; from the third one on, offers the web upload instead and returns true.
     */
    override fun registerFaceReceiver(): Boolean {
        // Example: a stored 1 becomes 2 and returns false; a stored 2 becomes 3, so the dialog
        // shows and true tells callers to skip their own message, as on every later failure.
        val attempts = verifyAttemptStore.getValue() + 1
        verifyAttemptStore.setValue(attempts)
        if (attempts >= 3) {
            alert("温馨提示", getAppResources().getString(R.string.mocar_verify_error_hint)!!,
                    MessageAction("去上传") {
                        resetInfoEdit()
                    }, MessageAction("取消"))
            return true
        }
        return false
    }


}
