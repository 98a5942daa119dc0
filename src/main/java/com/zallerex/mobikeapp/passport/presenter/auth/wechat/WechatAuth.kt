/*
 * Runs a WeChat OAuth login and reports each stage to the listener returned by AuthListenerHolder.
 * attach registers a broadcast receiver, then sends a SendAuth request through the WeChat SDK.
 * WxReceiver gets the authorization code back by broadcast, and on success the code is exchanged
 * for tokens over HTTPS. The token JSON is kept in the shared userInfo map, which then drives a
 * user-info request whose parsed profile is passed to onSuccess. HTTP callbacks are posted to a
 * main-looper handler before any listener call, and stage 0 covers authorization and tokens while
 * stage 2 covers user info.
 */
package com.zallerex.mobikeapp.passport.presenter.auth.wechat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import com.zallerex.mobikeapp.passport.presenter.auth.AuthFactory
import com.zallerex.mobikeapp.passport.presenter.auth.AuthListenerHolder
import com.zallerex.mobikeapp.passport.presenter.auth.AuthPresenter
import com.zallerex.mobikeapp.passport.presenter.auth.HttpsClient
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.lang.ref.WeakReference

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber

object WechatAuth : AuthPresenter {

  /**
   * Every listener call made from an HTTP callback is posted here, so it runs on the main thread.
   */
  private val handler = Handler(Looper.getMainLooper())

  /**
   * Held weakly so the singleton does not keep the caller's Context alive; attach sets it and
   * start reads it to unregister the receiver.
   */
  private var contextRef: WeakReference<Context>? = null

  private var receiver: BroadcastReceiver? = null

  /**
   * TokenResultTask replaces this map with the parsed token response, and requestUserInfo then
   * uses it as its token source.
   */
  private var userInfo = HashMap<String, String>()

  fun init(context: Context) {

  }

  /**
   * Registers the receiver with a permission, so only broadcasters holding that permission reach
   * WxReceiver; then it checks the WeChat install and API level before sending the auth request.
   */
  override fun attach(context: Context) {
    contextRef = WeakReference(context)
    val receiver = WxReceiver()
    this.receiver = receiver
    contextRef?.get()?.apply {
      registerReceiver(receiver, IntentFilter("com.zallerex.app.wx"),
          "com.zallerex.common.permission", null)

    }
    val req = SendAuth.Req()
    req.apply {
      scope = "snsapi_userinfo,snsapi_friend,snsapi_message"
      state = "com.zallerex.mobikeapp"
    }
    val wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false)
    // The status change is reported before sending, so a false result from sendReq yields a
    // failure right after the status change.
    fun success() {
      AuthListenerHolder.getListener()?.onStatusChanged(AuthFactory.getWechatType())
      if (!wxApi.sendReq(req)) {
        AuthListenerHolder.getListener()?.onFailure(AuthFactory.getWechatType(), 0, null)
      }
    }

    fun fail() {
      AuthListenerHolder.getListener()?.onFailure(AuthFactory.getWechatType(), 0, null)
    }
    wxApi?.apply {
      registerApp("YOUR_WECHAT_APP_ID")
      if (isWXAppInstalled) {
        // WeChat must be installed and support at least the linked SDK's SDK_INT; any other case
        // reports failure with code 0 and no data.
        if (wxAppSupportAPI >= com.tencent.mm.opensdk.constants.Build.SDK_INT) {
          success()
          return
        } else {
          fail()
          return
        }
      } else {
        fail()
        return
      }

    } ?: return
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
  }

  /**
   * An absent errCode becomes -1 and is reported as failure, -2 is reported through onProgress
   * rather than onFailure, and 0 with no code extra proceeds with "0".
   */
  class WxReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      val code = intent?.getStringExtra("code") ?: "0"
      val errCode = intent?.getIntExtra("errCode", -1)
      Timber.d("code-------->" + errCode)
      when (errCode) {
        0 -> requestAccessToken(code)
        -2 -> AuthListenerHolder.getListener()?.onProgress(AuthFactory.getWechatType(), 0)
        else -> AuthListenerHolder.getListener()?.onFailure(AuthFactory.getWechatType(), 0, null)
      }
    }
  }

  override fun release() {
  }

  /**
   * Unregisters the receiver that attach last registered, and only while the stored context is
   * still reachable.
   */
  override fun start() {
    receiver?.apply {
      contextRef?.get()?.unregisterReceiver(this)
    }
  }

  /**
   * Exchanges the authorization code for token JSON; AccessTokenCallback hands the response to
   * TokenResultTask on the main thread.
   */
  private fun requestAccessToken(code: String) {
    val httpsClient = HttpsClient()
    httpsClient.fetch("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
        + "YOUR_WECHAT_APP_ID"
        + "&secret="
        + "YOUR_WECHAT_APP_SECRET"
        + "&code="
        + code
        + "&grant_type=authorization_code", AccessTokenCallback())
  }

  /**
   * Reads openid and access_token from the token map and passes that same map to UserInfoCallback,
   * so the tokens can be merged into the profile.
   */
  private fun requestUserInfo(map: HashMap<String, String>) {
    val openId = map["openid"]
    val accessToken = map["access_token"]
    val httpsClient = HttpsClient()
    httpsClient.fetch("https://api.weixin.qq.com/sns/userinfo"
        + "?access_token=" + accessToken
        + "&openid=" + openId
        + "&lang=zh_CN", UserInfoCallback(map))
  }

  /**
   * Returns an empty map for an empty or unparsable response, and only errcode and errmsg when the
   * server sends an error. Otherwise it copies profile fields under alias keys (nickname as
   * screen_name and name, headimgurl as profile_image_url and iconurl, unionid as unionid and uid)
   * and merges the token fields, using "" for any token that is missing.
   */
  private fun parseUserInfo(response: String, tokens: HashMap<String, String>): Map<String, String> {
    if (TextUtils.isEmpty(response)) return emptyMap()
    val map: HashMap<String, String> = HashMap()
    try {
      val json = JSONObject(response)
      if (json.has("errcode")) {
        map.put("errcode", json.getString("errcode"))
        map.put("errmsg", json.getString("errmsg"))
        return map
      } else {
        map["openid"] = json.optString("openid")
        map["screen_name"] = json.optString("nickname")
        map["name"] = json.optString("nickname")
        map["language"] = json.optString("language")
        map["city"] = json.optString("city")
        map["province"] = json.optString("province")
        map["country"] = json.optString("country")
        map["profile_image_url"] = json.optString("headimgurl")
        map["iconurl"] = json.optString("headimgurl")
        map["unionid"] = json.optString("unionid")
        map["uid"] = json.optString("unionid")
        val privilege = json.optJSONArray("privilege")
        val capacity =
            if (privilege != null) {
              privilege.length()
            } else {
              0
            }
        // A missing or zero-length privilege array adds no privilege key.
        if (capacity > 0) {
          map["privilege"] =
              Array<String?>(capacity,
                  {
                    (privilege?.get(it))?.toString()
                  }).toString()
        }
        map["access_token"] = tokens["access_token"] ?: ""
        map["refreshToken"] = tokens["refresh_token"] ?: ""
        map["expires_in"] = tokens["expires_in"] ?: ""
        map["accessToken"] = tokens["access_token"] ?: ""
        map["refreshToken"] = tokens["refresh_token"] ?: ""
        map["expiration"] = tokens["expires_in"] ?: ""
      }
    } catch (e: JSONException) {
      return emptyMap()
    }
    return map
  }

  /**
   * Flattens only the top-level keys into strings, so {"expires_in":7200} gives "7200" and a
   * nested object is stored as its JSON text. A parse error stops the loop, so invalid input
   * yields an empty map.
   */
  fun jsonToMap(json: String): HashMap<String, String> {
    val map = HashMap<String, String>()
    try {
      val jObject = JSONObject(json)
      val it: Iterator<*> = jObject.keys()
      while (it.hasNext()) {
        val key: String = it.next() as String
        map.put(key, "" + jObject.get(key).toString())
      }
    } catch (e: Exception) {
    }
    return map
  }

  /**
   * Copies every key as a string and adds camel-case aliases; refresh_token_expires is 60*60*24*7
   * = 604800.
   */
  private fun toBundle(response: String): Bundle {
    val bundle = Bundle()
    if (TextUtils.isEmpty(response)) return bundle
    try {
      val json = JSONObject(response)
      json.keys().forEach {
        bundle.putString(it, json.optString(it))
      }
      bundle.apply {
        putLong("refresh_token_expires", 60 * 60 * 24 * 7)
        putString("accessToken", getString("access_token"))
        putString("expiration", getString("expires_in"))
        putString("refreshToken", getString("refresh_token"))
        putString("uid", getString("unionid"))
      }
    } catch (e: JSONException) {
    }
    return bundle
  }

  /**
   * Stage 2 fails on an empty response, one containing "##", or an errcode map; otherwise the
   * merged profile and token map goes to onSuccess.
   */
  private class UserInfoCallback(private val map: HashMap<String, String>) : HttpsClient.HttpCallback() {
    override fun onSuccess(response: String) {
      handler.post {
        if (TextUtils.isEmpty(response) || response.contains("##")) {
          AuthListenerHolder.getListener()
              ?.onFailure(AuthFactory.getWechatType(), 2, null)
        } else {
          val users = parseUserInfo(response, map)
          if (users == null) {
            AuthListenerHolder.getListener()
                ?.onFailure(AuthFactory.getWechatType(), 2, null)
          } else if (users.containsKey("errcode")) {
            AuthListenerHolder.getListener()
                ?.onFailure(AuthFactory.getWechatType(), 2, null)
          } else {
            AuthListenerHolder.getListener()
                ?.onSuccess(AuthFactory.getWechatType(), 2, users)
          }
        }
      }
    }

    override fun onError(httpCode: HttpsClient.HttpStateError) {
      handler.post {
        AuthListenerHolder.getListener()
            ?.onFailure(AuthFactory.getWechatType(), 2, null)
      }
    }
  }

  /**
   * Token-request errors are reported as stage 0 failures, through the main thread.
   */
  private class AccessTokenCallback : HttpsClient.HttpCallback() {
    override fun onSuccess(response: String) {
      handler.post(TokenResultTask(response))
    }

    override fun onError(httpCode: HttpsClient.HttpStateError) {
      handler.post {
        AuthListenerHolder.getListener()?.onFailure(AuthFactory.getWechatType(), 0, null)
      }
    }
  }

  /**
   * Runs on the main thread after the token fetch. An empty map, meaning unparsable JSON, or an
   * errcode entry reports a stage 0 failure.
   */
  private class TokenResultTask(private val response: String) : Runnable {
    override fun run() {
      userInfo = jsonToMap(response)
      if (userInfo.size == 0) {
        AuthListenerHolder.getListener()?.onFailure(AuthFactory.getWechatType(), 0, null)
        return
      } else {
        toBundle(response)
        if (userInfo["errcode"] != null) {
          AuthListenerHolder.getListener()?.onFailure(AuthFactory.getWechatType(), 0, null)
        } else {
          // uid is copied from openid and unionid defaults to "" before requestUserInfo reads
          // openid and access_token from this same map.
          userInfo.apply {
            put("aid", "YOUR_WECHAT_APP_ID")
            put("as", "YOUR_WECHAT_APP_SECRET")
            put("uid", userInfo["openid"] ?: "")
            put("unionid", userInfo["unionid"] ?: "")
          }
          WechatAuth.requestUserInfo(userInfo)
        }
      }
    }
  }
}
