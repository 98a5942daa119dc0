/*
 * Runs face-liveness verification of an ID card as a subclass of IDCardVerifyActivity, which
 * supplies the form fields, the dialogs and the retry counter. The flow starts in submitIdInfo,
 * which checks the user state on the server and then checks the license on an IO thread through
 * checkLicense. It then asks for camera permission, starts LivenessActivity, and uploads the
 * returned delta and images through OccupiedIdUploader. Server codes are mapped to an
 * AuthenticationState that opens a routed screen, and its "state" result decides whether to
 * broadcast completion and finish. Every failure path goes through canRetryVerify, so all of them
 * share one attempt counter, and each subscription is passed to beforeDestroy.
 */
package com.zallerex.mobikeapp.passport.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils
import android.view.View
import com.megvii.licensemanager.b
import com.megvii.livenessdetection.LivenessLicenseManager
import com.megvii.livenesslib.LivenessActivity
import com.megvii.livenesslib.util.ConUtil
import com.zallerex.android.app.MessageAction
import com.zallerex.android.appResources
import com.zallerex.common.proto.FrontEnd
import com.zallerex.common.util.JsonUtils
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.api.ApiHubHolder
import com.zallerex.mobikeapp.api.OccupiedIdUploader
import com.zallerex.mobikeapp.data.AuthenticationState
import com.zallerex.mobikeapp.data.UserStateCheckResponse
import com.zallerex.mobikeapp.data.VerificationCode
import com.zallerex.mobikeapp.data.VerifyType
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.exp.ExpFeatures
import com.zallerex.mobikeapp.net.common.ApiStatusCodeException
import com.zallerex.mobikeapp.passport.R
import com.zallerex.mobikeapp.ui.ErrorHandler
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.Single
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import zallerex.android.common.services.ServiceLocator

class BikeFaceIdActivity : IDCardVerifyActivity() {

  companion object {

    /**
     * When ExpFeatures.isUseFaceVerify is off, this returns the manual ID form instead. Empty card extras
     * make the face form open blank.
     */
    fun buildIntent(context: Context): Intent {
      val intent = Intent()
      if (ExpFeatures.isUseFaceVerify) {
        intent.setClass(context, BikeFaceIdActivity::class.java)
        intent.putExtra("occur_type", "STOLEN_ID")
        intent.putExtra("card_name", "")
        intent.putExtra("card_number", "")
      } else {
        intent.setClass(context, ManualVerifyIDActivity::class.java)
      }
      return intent
    }
  }

  /**
   * These two codes let onActivityResult tell the liveness result from the routed verification
   * screen's result.
   */
  private val livenessRequestCode = 100
  private val uploadRequestCode = 112

  private var occurType: String = "NONE"
  private var initialCardName: String = ""
  private var initialCardNumber: String = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    val intent = intent
    // Without an occur_type extra, the type falls back to STOLEN_ID and the card fields keep their
    // empty defaults, so the form opens blank.
    if (!TextUtils.isEmpty(intent.getStringExtra("occur_type"))) {
      occurType = intent.getStringExtra("occur_type")
      initialCardName = intent.getStringExtra("card_name")
      initialCardNumber = intent.getStringExtra("card_number")
    } else {
      occurType = "STOLEN_ID"
    }
    updateGroupType()
  }

  override fun onStart() {
    super.onStart()
    EventReporter.trackPopPage(FrontEnd.PageName.FACE_RECOGNITION_PAGE, "", null, null, null, FrontEnd.EntityType.POP_WINDOW, null)
  }

  private fun updateGroupType() {
    submitButton.setText(R.string.zallerex_face_verify)
    verifyAgreeHint.visibility = View.VISIBLE
    verifyAgreeHint.text = getString(R.string.zallerex_faceid_agree_hint)
    subTitle.text = getString(R.string.zallerex_faceid_verify_hint)
    title.text = appResources.getString(R.string.zallerex_face_id_name)!!
    tvHint.visibility = View.VISIBLE
    nameInput.setText(initialCardName)
    nameInput.setSelection(initialCardName.length)
    numberInput.setText(initialCardNumber)

    // A userState of -1 in the stored login info shows an alert as soon as the form opens, without
    // blocking it.
    val loginStateToken = ApiHubHolder.getInstance().userSession.loginInfo?.userState == -1
    if (loginStateToken) {
      alert(appResources.getString(R.string.zallerex_face_alert_title)!!,
                appResources.getString(R.string.zallerex_face_alert_content)!!,
                positiveButton = MessageAction(appResources.getString(R.string.zallerex_face_alert_confirm)!!))
    }
  }

  /**
   * Builds the license objects for this activity, registers the UUID string from ConUtil, and
   * returns manager.b(). It is called only through checkLicense on an IO thread, where a positive
   * result unlocks the camera step.
   */
  private fun updateStatusView(): Long {
    val licenseManager = b(this)
    val manager = LivenessLicenseManager(this)
    licenseManager.a(manager)
    val filePath = ConUtil.getUUIDString(this)
    licenseManager.c(filePath)
    return manager.b()
  }

  override fun submitIdInfo(idCardName: String, idCardNo: String) {
    // The state check sends the card number with the "faceid" type, and only a successful check
    // leads on to checkLicense.
    val in1 = api.wallet.checkUserState(idCardNo, "faceid")
            .subscribe(Consumer { checkLicense() },

                  Consumer { throwable ->
                    val isApiError = throwable is ApiStatusCodeException
                    if (isApiError) {
                      val apiError = throwable as ApiStatusCodeException
                      // An API error with code -1 has its body parsed as UserStateCheckResponse
                      // and shown as an alert, and the method then returns, so no toast follows.
                      // If the body does not parse, nothing is shown.
                      if (-1 == apiError.code) {
                        val body = apiError.body
                        val response = JsonUtils.fromJson(body, UserStateCheckResponse::class.java)
                        if (response != null) {
                          alert(response.data.title,
                                    response.data.content,
                                    positiveButton = MessageAction(appResources.getString(R.string.zallerex_face_alert_confirm)!!)
                                                                       )
                        }

                        return@Consumer
                      }
                    }

                    // Other API errors show their apiMessage, or the generic retry text when it is
                    // empty. Errors that are not API errors go to ErrorHandler.
                    if (isApiError) {
                      val string = (throwable as ApiStatusCodeException).apiMessage
                      showToast(if (TextUtils.isEmpty(string))
                      {
                        getString(R.string.zallerex_common_net_bad_retry_later)
                      }

                      else string)
                    } else {
                      ErrorHandler.showErrorToast(throwable)
                    }
                  }
                          )
    beforeDestroy(in1)
  }

  private fun checkLicense() {
    // The verifying indicator shows on subscribe. A result above 0 moves on to the camera
    // permission request. Otherwise one attempt is counted, and the retry-later toast appears only
    // below the limit, because at the limit canRetryVerify already shows its dialog.
    val disposable = Single.fromCallable(Callable { updateStatusView() })
            .subscribeOn(Schedulers.io())
            .observeMainSingle()
            .doOnSubscribe(Consumer { _ -> showVerifying() })
            .subscribe(Consumer { result ->
              hideVerifying()
              if (result > 0) {
                requestCameraPermission()
              } else {
                if (!canRetryVerify()) {
                  showToast(appResources.getString(R.string.zallerex_retry_later)!!)
                }
              }
            }, Consumer { throwable ->
              if (canRetryVerify()) {
                hideVerifying()
              } else {
                showVerifyFailure((throwable as? ApiStatusCodeException)?.apiMessage)
              }
            })
    beforeDestroy(disposable)
  }

  override fun getOccurType(): String {
    return occurType
  }

  override fun onCameraPermissionGot() {
    EventReporter.trackPopPage(FrontEnd.PageName.FACE_CHECK_PAGE, "", null, null, null, FrontEnd.EntityType.POP_WINDOW, null)
    startActivityForResult(Intent(this, LivenessActivity::class.java), livenessRequestCode)
  }

  override fun onCameraPermissionDenied() {
    showToast(R.string.camera_permission_hint_text_1)
  }

  override fun onCameraPermissionNeverAskAgain() {
    showToast(R.string.camera_permission_hint_text_1)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Results other than RESULT_OK are ignored for both codes, so cancelling does not count an
    // attempt.
    if (resultCode == RESULT_OK) {
      if (requestCode == livenessRequestCode) {
        handleLivenessResult(data)
      } else if (requestCode == uploadRequestCode) {
        handleUploadResult(data)
      }
    }
  }

  @Suppress("UNCHECKED_CAST")
  private fun handleLivenessResult(data: Intent?) {
    var handled = false
    if (data != null) {
      val bundle = data.extras
      var delta: String?
      var images: Map<String,
              ByteArray>?
      delta = bundle?.getString("delta")
      // The images must be a serializable Map<String, ByteArray>, and any other type becomes null
      // through the safe cast.
      val serializable = bundle?.getSerializable("images")
      images = serializable as? Map<String, ByteArray>

      // handled becomes true whenever delta is present, even if images is null and nothing is
      // uploaded.
      if (delta != null) {
        if (images != null) {
          activity.beforeDestroy(
                  OccupiedIdUploader
                          .uploadOccupiedId(occurType, cardName ?: "", cardNumber ?: "", delta, images)
                          .doOnSubscribe(Consumer {
                            blockingProgressDialog(
                                    appResources.getString(R.string.zallerex_face_verifying)!!)
                          })
                          .doFinally(Action {
                            dismissProgressDialog()
                          })
                          .subscribe(Consumer { t ->
                            if (t.data == null) {
                              startFaceVerify(AuthenticationState.SucceedWithoutLogin)
                            } else if (t.data?.equals(VerificationCode.SucceedNeedLogin.value) ?: false) {
                              startFaceVerify(AuthenticationState.SucceedNeedLogin)
                              ApiHubHolder.getInstance().userSession.clearSession()
                            } else {
                              if (t.message.isNotEmpty()) {
                                showToast(t.message)
                              }
                            }
                          }, Consumer { t ->
                            if (t is ApiStatusCodeException) {
                              // Known error codes pick the next state. FaceError counts an attempt
                              // and toasts below the limit, while ServiceCheck and ManualSubmit
                              // open the routed screen with ServiceChecking or Error.
                              when (t.code) {
                                VerificationCode.FaceError.value -> {
                                  if (!canRetryVerify()) {
                                    showToast(R.string.zallerex_meglive_error)
                                  }
                                }
                                VerificationCode.ServiceCheck.value -> startFaceVerify(AuthenticationState.ServiceChecking)
                                VerificationCode.ManualSubmit.value -> startFaceVerify(AuthenticationState.Error)
                                else -> {
                                  // An unmapped code counts an attempt only when it carries a
                                  // message, so errors with an empty message neither toast nor
                                  // count.
                                  if (!t.apiMessage.isNullOrEmpty()) {
                                    showToast(t.apiMessage)
                                    canRetryVerify()
                                  }
                                }
                              }
                            } else {
                              ErrorHandler.showErrorToast(t)
                            }
                          }))
        }
        handled = true
      }
    }
    // This is reached unhandled when data is null or delta is missing. The call counts an attempt,
    // and the toast shows only while the count is under the limit.
    if (!handled && !canRetryVerify()) {
      showToast(R.string.zallerex_meglive_error)
    }
  }

  private fun handleUploadResult(data: Intent?) {
    if (data != null) {
      val result = data.getStringExtra("state")
      // Finishes only on a non-empty state other than Error. The "com.zallerex.faceId" broadcast
      // tells local listeners that verification completed.
      if (!result.isNullOrEmpty() && !TextUtils.equals(AuthenticationState.Error.value.toString(), result)) {
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.sendBroadcast(Intent("com.zallerex.faceId"))
        finish()
      }
    }
  }

  private fun canRetryVerify(): Boolean {
    // Each call counts one failed attempt and stores it back through onNext, so callers must call
    // it once per failure. Starting from 0, the first and second calls return false. The third
    // makes the count 3, shows the dialog offering openManualVerify, and returns true, and every
    // later call does the same.
    val count = (retryCount.value as Int) + 1
    retryCount.onNext(count)
    if (count >= 3) {
      activity.alert(appResources.getString(R.string.zallerex_hint_dialog_sweet)!!,
                     appResources.getString(R.string.zallerex_verify_error_hint)!!,
                     MessageAction(appResources.getString(R.string.zallerex_go_upload)!!, {
                       openManualVerify()
                     }), MessageAction(R.string.zallerex_cancel)
                    )
      return true
    }
    return false
  }

  private fun startFaceVerify(state: AuthenticationState) {
    // The numeric state value becomes the string passed to the router. That screen's result
    // returns under uploadRequestCode to handleUploadResult.
    val token = state.value.toString()
    val verifyType = VerifyType.FaceVerify.value
    startActivityForResult(ServiceLocator.getInstance().router.createIntent(this, token, verifyType, ""), uploadRequestCode)
  }
}
