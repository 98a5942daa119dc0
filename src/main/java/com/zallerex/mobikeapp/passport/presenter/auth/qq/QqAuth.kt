/*
 * Runs QQ login through the Tencent SDK and reports each outcome to the listener currently in
 * AuthListenerHolder, tagged with the QQ type. init must run before attach or release, because it
 * sets the lateinit tencent and context fields. attach signals a status change and starts the SDK
 * login, and the host activity must forward its results to onActivityResult so the SDK can call
 * uiListener. On completion the token fields are checked, a QQToken is built and the user profile
 * is fetched. The profile map, extended with the token fields, then goes to onSuccess; errors go
 * to onFailure and cancels go to onProgress with -1.
 */
package com.zallerex.mobikeapp.passport.presenter.auth.qq

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.zallerex.mobikeapp.passport.presenter.auth.AuthFactory
import com.zallerex.mobikeapp.passport.presenter.auth.AuthListenerHolder
import com.zallerex.mobikeapp.passport.presenter.auth.AuthPresenter
import com.tencent.connect.UserInfo
import com.tencent.connect.auth.QQToken
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import org.json.JSONObject
import java.util.HashMap

class QqAuth : AuthPresenter {
    private val QQ_APP_ID = "YOUR_QQ_APP_ID"
    lateinit var tencent: Tencent
    lateinit var context: Context

    private val uiListener = object : IUiListener {
        override fun onComplete(response: Any?) {
            with (response as JSONObject) {
                handleLoginResult(this)
            }
        }

        // Cancellation is reported as progress with -1, not as a failure.
        override fun onCancel() {
            AuthListenerHolder.getListener()
                ?.onProgress(AuthFactory.getQqType(), -1)
        }

        override fun onError(error: UiError?) {
            AuthListenerHolder.getListener()
                ?.onFailure(AuthFactory.getQqType(), -1, null)
        }
    }

    override fun start() {

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the QQ login request code is forwarded to the SDK
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener)
        }
    }

    /**
     * Both fields take the application context rather than the context passed in, and attach,
     * release and the login callbacks all read these lateinit fields.
     */
    fun init(context: Context) {
        this.context = context.applicationContext
        tencent = Tencent.createInstance(QQ_APP_ID, context.applicationContext)
    }

    override fun attach(context: Context) {
        AuthListenerHolder.getListener()
            ?.onStatusChanged(AuthFactory.getQqType())
        // The context must be an Activity, because any other type makes the cast throw.
        tencent.login(context as Activity, "get_user_info", uiListener)
    }

    /**
     * getString throws JSONException when a key is missing, and that path reports onFailure. A key
     * that is present but empty skips the block, and no listener call is made.
     */
    private fun handleLoginResult(value: JSONObject) {
        try {
            val token = value.getString("access_token")
            val expires = value.getString("expires_in")
            val openId = value.getString("openid")
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                && !TextUtils.isEmpty(openId)
            ) {
                // The token and open id are set both on the SDK instance and on a separate QQToken
                // with auth source 2; fetchUserInfo uses that QQToken.
                tencent.setOpenId(openId)
                tencent.setAccessToken(token, expires)
                val qqToken = QQToken(token)
                qqToken.setAppId(QQ_APP_ID)
                qqToken.setOpenId(openId)
                qqToken.setAuthSource(2)
                qqToken.setAccessToken(token, expires)
                fetchUserInfo(qqToken)
            }
        } catch (e: Exception) {
            AuthListenerHolder.getListener()
                ?.onFailure(AuthFactory.getQqType(), -1, null)
        }
    }

    private fun fetchUserInfo(qqToken: QQToken) {
        val userInfo = UserInfo(this.context, qqToken)
        userInfo.getUserInfo(object : IUiListener {
            override fun onError(error: UiError?) {
                AuthListenerHolder.getListener()
                    ?.onFailure(AuthFactory.getQqType(), -1, null)
            }

            override fun onCancel() {
                AuthListenerHolder.getListener()
                    ?.onProgress(AuthFactory.getQqType(), -1)
            }

            override fun onComplete(response: Any?) {
                try {
                    // The response's string form is reparsed as JSON, and any failure while
                    // parsing or adding fields reports onFailure instead of onSuccess.
                    val map = parseUserInfo(response.toString())
                    putTokenFields(map, qqToken)
                    AuthListenerHolder.getListener()
                        ?.onSuccess(AuthFactory.getQqType(), -1, map)
                } catch (e: Exception) {
                    AuthListenerHolder.getListener()
                        ?.onFailure(AuthFactory.getQqType(), -1, null)
                }
            }
        })
    }

    /**
     * optString yields an empty string for absent keys, so every listed key is always present in
     * the map. nickname fills both screen_name and name, and figureurl_qq_2 fills both
     * profile_image_url and iconurl.
     */
    private fun parseUserInfo(raw: String): HashMap<String, String> {
        val json = JSONObject(raw)
        val map = HashMap<String, String>()
        map["screen_name"] = json.optString("nickname")
        map["name"] = json.optString("nickname")
        map["profile_image_url"] = json.optString("figureurl_qq_2")
        map["iconurl"] = json.optString("figureurl_qq_2")
        map["is_yellow_year_vip"] = json.optString("is_yellow_year_vip")
        map["yellow_vip_level"] = json.optString("yellow_vip_level")
        map["msg"] = json.optString("msg")
        map["city"] = json.optString("city")
        map["vip"] = json.optString("vip")
        map["ret"] = json.optString("ret")
        map["level"] = json.optString("level")
        map["province"] = json.optString("province")
        map["is_yellow_vip"] = json.optString("is_yellow_vip")
        return map
    }

    /**
     * A null map is left untouched. expires_in and expiration both hold the token's
     * expireTimeInSecond as text, and unionid receives the token's app id.
     */
    private fun putTokenFields(userInfo: HashMap<String, String>?, qqToken: QQToken) {
        if (userInfo != null) {
            val token = qqToken.accessToken
            val openId = qqToken.openId
            val expires = qqToken.expireTimeInSecond.toString()
            val unionId = qqToken.appId
            userInfo["openid"] = openId
            userInfo["uid"] = openId
            userInfo["access_token"] = token
            userInfo["expires_in"] = expires
            userInfo["accessToken"] = token
            userInfo["expiration"] = expires
            userInfo["unionid"] = unionId
        }
    }

    override fun release() {
        // Logs out with the stored application context, so init must have run first.
        tencent.logout(context)
    }
}
