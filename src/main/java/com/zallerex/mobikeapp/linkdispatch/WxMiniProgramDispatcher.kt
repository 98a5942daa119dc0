/*
 * Turns a WeChat link or a WxCommunicationData request into a WeChat API call and reports the
 * outcome as an integer code. 0 means the API accepted the request, and -1 means sendReq returned
 * false or there was no message data to launch. -2 means the link data or the built message is
 * missing, and -3 means an unknown path or communication type. handleUri routes on the link path,
 * and dispatchCommunication chooses between launching a mini program and sharing. Sharing loads a
 * thumbnail before it builds and sends the request. Every branch returns a Single, and handleUri
 * wraps the code in a LinkDisposeResult whose Intent is always null.
 */
package com.zallerex.mobikeapp.linkdispatch

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import com.zallerex.android.app.AppContext
import com.zallerex.android.appResources
import com.zallerex.common.util.JsonUtils
import com.zallerex.mobikeapp.model.R
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Function

/**
 * 微信协议分发处理器,支持拉起小程序及分享到微信,
 * 通过注册linkdispatcher处理微信转发的mobike://action/openminiprogram
 */

object WxMiniProgramDispatcher {
    fun handleUri(uri: Uri): Single<LinkDispatcher.LinkDisposeResult> {
        return buildActionFromPath(uri).flatMap(CodeToResult)
    }

    /**
     * dispatch code -> LinkDisposeResult
     */
    object CodeToResult : Function<Int, Single<LinkDispatcher.LinkDisposeResult>> {
        override fun apply(t: Int): Single<LinkDispatcher.LinkDisposeResult> {
            // Only the code is carried over. Callers of handleUri never receive an Intent.
            return Single.just(LinkDispatcher.LinkDisposeResult(t, null))
        }

    }

    private fun buildActionFromPath(uri: Uri): Single<Int> {
        // Any path other than /openminiprogram yields -3 without calling the WeChat API.
        return when (uri.path) {
            "/openminiprogram" -> dispatchMiniProgramData(uri)
            else -> Single.just(-3)
        }
    }

    private fun dispatchMiniProgramData(uri: Uri): Single<Int> {
        // When the data query parameter is absent or fromJson yields null, the result is -2. The
        // link's own type field is used as the mini program type, not as the communication type.
        val data = uri.getQueryParameter("data")?.let { JsonUtils.fromJson(it, WxMinProgramData::class.java) }
        return if (data != null)
            // Only path, type and originName are copied; appId keeps the default of
            // WxCommunicationData, and title, thumb, description and openId stay null.
            dispatchCommunication(WxCommunicationData(wxMessage = WxMessageData(path = data.path, title = null, thum = null, description = null,
                    miniProgramType = data.type, miniOriginID = data.originName, openId = null)))
        else
            Single.just<Int>(-2)
    }


    /**
     * Dispatches by communication type: launch a mini program or share a message.
     */
    fun dispatchCommunication(data: WxCommunicationData): Single<Int> {
        // With the default communication type, the request follows whichever branch that default
        // selects. Values other than 1 and 2 give -3.
        return when (data.type) {
        // Launch mini program
            1 -> launchMiniProgram(data.appId, data.wxMessage)
        // Share with thumb image
            2 -> shareWithThumb(data.appId, data.wxMessage)
            else -> Single.just(-3)
        }
    }

    private fun shareWithThumb(appId: String,  data: WxMessageData?): Single<Int> {
        // The !! throws when the message data is null. buildMediaMessage returns null for any
        // wxMsgType other than 1 to 4, which leads to -2.
        val message = buildMediaMessage(data!!)
        return if (message != null)
            // Steps run in order: load the bitmap, set it as the thumb, build the request, send
            // it, then map sendReq's Boolean through BooleanToResultCode to 0 or -1.
            loadThumbnail(data.thum)
                .flatMap(Function<Bitmap, Single<WXMediaMessage>> {
                    message.setThumbImage(it)
                    Single.just(message)
                })
                .flatMap(Function<WXMediaMessage, Single<SendMessageToWX.Req>> {
                    val req = SendMessageToWX.Req()
                    // The transaction is the current time in milliseconds, as text.
                    req.transaction = System.currentTimeMillis().toString()
                    req.message = message
                    req.scene = 1
                    req.openId = data.openId
                    Single.just(req)
                })
                .flatMap(Function<SendMessageToWX.Req, Single<Boolean>> {
                    // A WeChat API instance is created for each send, using the appId carried in
                    // the request.
                    val wxapi = WXAPIFactory.createWXAPI(AppContext.getInstance(), appId)
                    Single.just(wxapi.sendReq(it))
                })
                .flatMap(BooleanToResultCode)
        else
            Single.just(-2)
    }

    private fun loadThumbnail(url: String?): Single<Bitmap> {
        // This Single never signals an error. A null url, a failed load or a null loaded bitmap
        // each fall back to the bundled push drawable.
        return Single.create<Bitmap>(SingleOnSubscribe { emitter ->
            if (url == null) {
                emitter.onSuccess(BitmapFactory.decodeResource(appResources, R.drawable.push))
                return@SingleOnSubscribe
            }
            Picasso.with(AppContext.getInstance())
                    .load(url)
                    .noFade()
                    .into(object : Target {
                        override fun onPrepareLoad(drawable: Drawable?) {
                        }

                        override fun onBitmapLoaded(loaded: Bitmap?, from: Picasso.LoadedFrom?) {
                            val bitmap = loaded ?: BitmapFactory.decodeResource(appResources, R.drawable.push)
                            emitter.onSuccess(bitmap)
                        }

                        override fun onBitmapFailed(drawable: Drawable?) {
                            emitter.onSuccess(BitmapFactory.decodeResource(appResources, R.drawable.push))

                        }
                    }.also { target -> emitter.setCancellable { Picasso.with(AppContext.getInstance()).cancelRequest(target) } })
        })
    }

    object BooleanToResultCode : Function<Boolean, Single<Int>> {
        override fun apply(t: Boolean): Single<Int> {
            // For example, sendReq returning false becomes -1.
            return Single.just(if (t) 0 else -1)
        }

    }

    private fun buildMediaMessage(data: WxMessageData): WXMediaMessage? {
        var message: WXMediaMessage? = null
        // The result stays null for any wxMsgType outside 1 to 4. Video and webpage take their URL
        // from path, while music and text take their content from the description.
        when (data.wxMsgType) {
        // Music
            1 -> (WXMusicObject().apply {
                // The description falls back to the title, so with a null description and a title
                // of "x", both musicUrl and the message description become "x".
                musicUrl = data.description ?: data.title
            }).let {
                message = WXMediaMessage()
                message!!.mediaObject = it
                message!!.title = data.title
                message!!.description = data.description ?: data.title
            }
        // Text
            2 -> (WXTextObject().apply {
                text = data.description ?: data.title
            }).let {
                message = WXMediaMessage()
                message!!.mediaObject = it
                // Text messages get no title. Their description equals the text set just above.
                message!!.description = it.text
            }

        // Video
            3 -> (WXVideoObject().apply {
                videoUrl = data.path
            }).let {
                message = WXMediaMessage()
                message!!.mediaObject = it
                message!!.title = data.title
                message!!.description = data.description ?: data.title
            }
        // 网页
            4 -> (WXWebpageObject().apply {
                webpageUrl = data.path
            }).let {
                message = WXMediaMessage()
                message!!.mediaObject = it
                message!!.title = data.title
                message!!.description = data.description ?: data.title
            }
        }
        return message
    }

    private fun launchMiniProgram(appId: String, data: WxMessageData?): Single<Int> {
        // Null data skips the API call entirely, which leaves launched null.
        val launched = data?.let {
            val wxapi = WXAPIFactory.createWXAPI(AppContext.getInstance(), appId)
            wxapi.sendReq(WXLaunchMiniProgram.Req().apply {
                userName = data.miniOriginID
                path = data.path
                miniprogramType = data.miniProgramType
            })
        }
        // Comparing with true treats both a null result and a false sendReq as -1.
        return Single.just(if (launched == true) 0 else -1)

    }
}
