/*
 * onSubmit trims and validates the two fields, records them in cardName and cardNumber, and hands
 * them to submitIdInfo, which subclasses may override. The check runs on the io scheduler behind a
 * blocking progress dialog; success returns RESULT_OK and closes the screen. A failure goes
 * through registerFaceReceiver, whose count decides between an inline hint and the upload offer.
 * openManualVerify passes the typed values to ManualVerifyIDActivity and closes this screen.
 */
package com.zallerex.mobikeapp.passport.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.zallerex.android.app.MessageAction
import com.zallerex.common.util.MapBuilder
import com.zallerex.infrastructure.basic.showToast
import com.zallerex.mobikeapp.api.api
import com.zallerex.mobikeapp.app.ZallerexActivity
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.mobikeapp.passport.R
import com.zallerex.rxjava.observeMainSingle
import io.reactivex.subjects.BehaviorSubject
import org.snailya.kotlinparsergenerator.d

/**
 * The identity check of a rider: the name and number of the ID card, checked by the user service.
 * The face checks extend it with a liveness capture. A failed check counts as one attempt; from the
 * third one the rider is offered the upload of the card's photos instead.
 */
open class IDCardVerifyActivity : ZallerexActivity(requireLogin = true) {

    /**
     * Renamed on the JVM because the default getter getTitle() would clash with
     * Activity.getTitle(); Kotlin code still reads title.
     */
    @get:JvmName("getTitleView")
    val title: TextView by lazy { findViewById<TextView>(R.id.tv_title)!! }
    /**
     * Each view is found on first read, so none may be touched before setContentView in onCreate,
     * and the !! throws if the layout lacks the id.
     */
    val subTitle: TextView by lazy { findViewById<TextView>(R.id.sub_title)!! }
    val nameInput: EditText by lazy { findViewById<EditText>(R.id.et_name)!! }
    val numberInput: EditText by lazy { findViewById<EditText>(R.id.et_id_number)!! }
    val tvHint: TextView by lazy { findViewById<TextView>(R.id.tv_hint)!! }
    val verifyAgreeHint: TextView by lazy { findViewById<TextView>(R.id.verify_agree_hint)!! }
    val noIdcardText: TextView by lazy { findViewById<TextView>(R.id.no_idcard_text)!! }
    val submitButton: Button by lazy { findViewById<Button>(R.id.btn_submit)!! }

    /** The name and number of the last check that was sent. */
    protected var cardName: String? = null
    protected var cardNumber: String? = null

    /** The failed attempts so far. */
    protected val retryCount: BehaviorSubject<Int> = BehaviorSubject.createDefault(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before the two listeners below, because reading submitButton or noIdcardText
        // triggers their lazy lookup in this layout.
        setContentView(R.layout.activity_id_card_verify)
        submitButton.setOnClickListener { onSubmit() }
        noIdcardText.setOnClickListener { openManualVerify() }
    }

    private fun onSubmit() {
        val name = nameInput.text.toString().trim()
        val number = numberInput.text.toString().trim()
        // Checked after trimming, so a field of only spaces counts as empty: "  " becomes "" and
        // shows the hint toast without sending anything.
        if (name.isEmpty() || number.isEmpty()) {
            showToast(R.string.zallerex_faceid_verify_hint)
            return
        }
        cardName = name
        cardNumber = number
        submitIdInfo(name, number)
    }

    /** Why the check is made; the face checks send it with the capture. */
    open fun getOccurType(): String = "NONE"

    /** Sends the card's name and number to the user service. */
    open fun submitIdInfo(idCardName: String, idCardNo: String) {
        // doOnSubscribe runs showVerifying on the thread that calls subscribe, before the request
        // moves to the io scheduler. The emitted value is never read; only success or failure
        // matters.
        beforeDestroy(api.http.ioRequest("/api/user/usermgr/idcodeCheck",
                MapBuilder.of("userid", api.userSession.userId, "idcard_name", idCardName, "idcard_number", idCardNo), d.d())
                .observeMainSingle()
                .doOnSubscribe { showVerifying() }
                .subscribe({
                    hideVerifying()
                    setResult(RESULT_OK)
                    finish()
                }, { error: Throwable ->
                    if (registerFaceReceiver()) {
                        hideVerifying()
                    } else {
                        showVerifyFailure(error.message)
                    }
                }))
    }

    /** Opens the upload of the card's photos with the name and number typed so far. */
    open fun openManualVerify() {
        // createFromParcel reads the three strings back in the order written, so this order
        // decides which field of VerifyInfo gets the number, the name and the empty string.
        val parcel = Parcel.obtain()
        parcel.writeString(numberInput.text.toString().trim())
        parcel.writeString(nameInput.text.toString().trim())
        parcel.writeString("")
        parcel.setDataPosition(0)
        val info = ManualVerifyIDActivity.VerifyInfo.CREATOR.createFromParcel(parcel)
        parcel.recycle()
        startActivity(Intent(this, ManualVerifyIDActivity::class.java).putExtra("verify_info", info))
        finish()
    }

    /**
     * Counts one failed attempt. From the third one it offers the upload of the card's photos and
     * answers true, so the caller shows no message of its own.
     */
    protected open fun registerFaceReceiver(): Boolean {
        // retryCount starts at 0, so failures count 1, 2, 3; every failure from the third on, for
        // example the 4th and 5th, shows the dialog again.
        val count = (retryCount.value ?: 0) + 1
        retryCount.onNext(count)
        if (count >= 3) {
            alert(getString(R.string.zallerex_hint_dialog_sweet), getString(R.string.zallerex_verify_error_hint),
                    MessageAction(getString(R.string.zallerex_go_upload), { openManualVerify() }),
                    MessageAction(R.string.zallerex_cancel))
            return true
        }
        return false
    }

    fun showVerifying() {
        // Keeps a second tap from sending another check while one is in flight; hideVerifying
        // enables the button again.
        submitButton.isEnabled = false
        blockingProgressDialog(getString(R.string.zallerex_face_verifying))
    }

    fun hideVerifying() {
        submitButton.isEnabled = true
        dismissProgressDialog()
    }

    fun showVerifyFailure(message: String?) {
        hideVerifying()
        tvHint.visibility = View.VISIBLE
        tvHint.text = if (TextUtils.isEmpty(message)) getString(R.string.zallerex_retry_later) else message
    }
}
