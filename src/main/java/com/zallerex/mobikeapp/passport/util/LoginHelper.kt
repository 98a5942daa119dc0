/*
 * Supplies the pieces of a one-tap sign-in: the carrier type from OperatorPlugin, the SIM's phone
 * number from TelephonyManager, and a carrier token. Both fetches are RxJava Singles.
 * fetchPhoneNumber does its work only when subscribed and reports every refusal through onError as
 * an IllegalStateException. requestAuthid always emits an error naming the carrier type and never
 * a token.
 */
package com.zallerex.mobikeapp.passport.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager
import com.meituan.passport.plugins.OperatorPlugin
import io.reactivex.Single

/** The phone number of the SIM, for the password-free sign-in. */
class PhoneNumberResult(val phoneNumber: String)

/** The carrier's token that vouches for the SIM's number at sign-in. */
class QuickLoginAuthidData(private val token: String) {
    fun getToken(): String = token
}

/**
 * The password-free sign-in of the sign-in screen: the SIM's carrier, its number and the carrier's
 * token for it. The callers hold READ_PHONE_STATE before they ask. The carriers' token gateway
 * can't be reached from here, so a token request fails and the screen falls back to the SMS page.
 */
class LoginHelper(private val activity: Activity) {

    /** "1" China Mobile, "2" China Unicom, "3" China Telecom, "0" none of them. */
    fun getOperatorType(): String = OperatorPlugin(activity).operatorType

    @SuppressLint("MissingPermission", "HardwareIds")
    fun fetchPhoneNumber(): Single<PhoneNumberResult> = Single.fromCallable {
        // Carrier type "0" stops here, before any phone state is read.
        if (getOperatorType() == "0") {
            throw IllegalStateException("no supported carrier")
        }
        // The cast is to a nullable type, so a missing service gives a null manager and then a
        // null number, which the check below rejects.
        val manager = activity.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val number = manager?.line1Number
        // Rejects both a null number and an empty string reported by the SIM.
        if (number.isNullOrEmpty()) {
            throw IllegalStateException("the SIM reports no number")
        }
        PhoneNumberResult(number)
    }

    /**
     * getOperatorType runs when this Single is built, not when it is subscribed.
     */
    fun requestAuthid(): Single<QuickLoginAuthidData> =
        Single.error(IllegalStateException("no token gateway for carrier ${getOperatorType()}"))
}
