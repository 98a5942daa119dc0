/*
 * Runs the face-liveness step of the car-service identity check. A licence step on a background
 * thread enables the verify button. A click asks for camera permission and opens LivenessActivity
 * for a result. The returned delta and images are sent with the name and ID text to
 * MocarApi.verifyIdCodeWithFacialData, and success moves on to MocarDriveIdVerifyActivity. Licence
 * failures, cancelled or failed liveness results and failed verifications all go through
 * countAttemptAndWarn, which raises a stored count and, from the third failure on, offers the web
 * upload page instead of the plain error toast.
 */
package com.zallerex.mobikeapp.mocar.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.megvii.licensemanager.b as Manager
import com.megvii.livenessdetection.LivenessLicenseManager
import com.megvii.livenesslib.LivenessActivity
import com.megvii.livenesslib.util.ConUtil
import com.zallerex.android.AppPreferences
import com.zallerex.android.app.MessageAction
import com.zallerex.android.getAppResources
import com.zallerex.android.os.MainThread
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.app.ToolbarConfig
import com.zallerex.mobikeapp.app.noShowTitleToolbarConfig
import com.zallerex.mobikeapp.mocar.api.MocarApi
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.mobikeapp.util.UserPreferences
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.mobikeapp.web.H5UrlBuilder
import com.zallerex.rxjava.PreferenceDefaultSubject
import kotlinx.android.synthetic.main.mocar_id_info_activity.*
import org.snailya.kotlinparsergenerator.d

class MocarIdCardInfoActivity : ZallerexActivity() {

    /**
     * Request code checked in onActivityResult; a result carrying any other code is counted like a
     * cancelled attempt.
     */
    private val requestCode = 100

    /**
     * Failure count read and written only by countAttemptAndWarn, under the key "verifyMocarId"
     * with a default of 0; nothing in this class resets it.
     */
    private val attemptCounter = PreferenceDefaultSubject<Int>(AppPreferences.preferencesName, "verifyMocarId", 0,
            d.g())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.mocar_id_info_activity)
        submitText()
    }

    override fun getToolbarConfig(): ToolbarConfig = noShowTitleToolbarConfig

    /**
     * Fills in the user name, starts the licence work and wires both click handlers; only the
     * background licence result enables the verify button.
     */
    fun submitText() {
        textUserName.text = UserPreferences.getInstance().getUsername(activity)

        // licence
        Thread {

            val licenseManager = Manager(this)
            val manager = LivenessLicenseManager(this)
            licenseManager.a(manager)
            val markData = ConUtil.getUUIDString(this)
            licenseManager.c(markData)

            // A positive value from manager.b() enables the verify button; any other value counts
            // as one failed attempt.
            if (manager.b() > 0) {
                MainThread.postOnMainThreadDelayed(Runnable {
                    idcard_verify_button.isEnabled = true
                }, 0L)
            } else {
                // The count and the alert it may show are posted back to the main thread.
                MainThread.postOnMainThreadDelayed(Runnable {
                    countAttemptAndWarn()
                }, 0L)
            }
        }.start()

        idcard_verify_button.setOnClickListener { requestCameraPermission() }

        errorHint.setOnClickListener {
            openUploadPage()
        }
    }

    override fun onCameraPermissionGot() {

        val intent = Intent(this, LivenessActivity::class.java)
        startActivityForResult(intent, requestCode)
    }

    override fun onCameraPermissionDenied() {
        showToast(R.string.camera_permission_hint_text_1)
    }

    override fun onCameraPermissionNeverAskAgain() {
        showToast(R.string.camera_permission_hint_text_1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        var handled = false
        // Only an OK result with data and a "delta" string is handled here; if the "images" extra
        // is missing or not a map, the result is still marked handled but nothing is sent.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && data != null) {

            val extras = data.extras
            val delta = extras?.getString("delta")
            val map = extras?.getSerializable("images") as? Map<String, ByteArray>

            if (delta != null) {
                handled = true

                if (map != null) {
                    val verifyCode = textUserName.text.toString()
                    val idCode = textIdCode.text.toString()

                    // The progress dialog appears on subscribe and is dismissed after both success
                    // and error.
                    val disposable = MocarApi.verifyIdCodeWithFacialData(verifyCode, idCode, delta, map)
                            .doOnSubscribe { blockingProgressDialog("正在进行人脸识别") }
                            .doFinally { dismissProgressDialog() }
                            .subscribe({
                                showToast("认证成功")

                                finish()

                                val toDriveId = Intent(activity, MocarDriveIdVerifyActivity::class.java)
                                startActivity(toDriveId)
                            }, {

                                // Example: with a stored count of 2, this failure makes it 3, the
                                // upload alert shows and no toast follows; below 3, ErrorHandler's
                                // toast or the default liveness error appears instead.
                                if (!countAttemptAndWarn()) {
                                    // no prompt if count less then 3
                                    if (!ErrorHandler.showErrorToast(it)) {
                                        // no error info, show default hint
                                        showToast(R.string.meglive_error)
                                    }
                                }
                            })

                    activity.beforeDestroy(disposable)
                }
            }
        }

        // Cancelled, failed or unmatched results each add one attempt as well.
        if (!handled) {
            // cancelled
            if (!countAttemptAndWarn()) {
                showToast(R.string.meglive_error)
            }
        }
    }

    // return true if prompt to user
    private fun countAttemptAndWarn(): Boolean {
        // The count is raised and saved before the check, so counts 1 and 2 return false and the
        // third counted failure is the first to show the alert; every later failure shows it
        // again.
        var count = attemptCounter.getValue()
        count += 1
        attemptCounter.setValue(count)

        if (count >= 3) {
            activity.alert("温馨提示", getAppResources().getString(R.string.mocar_verify_error_hint)!!,
                    MessageAction("去上传", { openUploadPage() }),
                    MessageAction("取消"))
            return true
        }

        return false
    }

    /**
     * Opens the ID-auth web page built from the shown user name with an empty third argument, then
     * finishes this screen so back does not return here.
     */
    private fun openUploadPage() {
        val verifyCode = textUserName.text.toString()
        val url = H5UrlBuilder.buildIdAuthUrl(true, verifyCode, "")

        startActivity(BaseWebViewActivity.createIntent("", url))
        finish()
    }
}
