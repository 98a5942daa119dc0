/*
 * Turns a link string into a Single of a result code and an optional Intent: 0 when a target was
 * found, -3 for links it does not handle, -4 for an empty path. Web URLs get their Intent from
 * createIntent, zallerex links are routed by host to the URI resolver or WxMiniProgramDispatcher,
 * and imeituan or market links open directly as view intents.
 */
package com.zallerex.mobikeapp.linkdispatch

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import io.reactivex.Single
import zallerex.android.common.services.ServiceLocator

object LinkDispatcher {
    data class LinkDisposeResult(val code: Int, val intent: Intent?)

    fun dispatch(path: String, title: String = "", isNewTask: Boolean = false,
                 openWeb: Boolean = false , intentFactory: ((String, String) -> Intent?)? = null):Single<LinkDisposeResult> {

        if(path.isEmpty())
            return Single.just(LinkDisposeResult(-4, null))

        val uri = Uri.parse(path)

        when {
            // Network URLs are checked before the scheme, so http and https never reach the zallerex
            // branch.
            URLUtil.isNetworkUrl(path) -> return Single.just(LinkDisposeResult(0, createIntent(path, title, openWeb ,intentFactory)))
            uri.scheme == "zallerex" -> {
                when (uri.host) {
                    "home" -> return Single.fromCallable{
                        // fromCallable defers the resolver lookup until the Single is subscribed.
                        LinkDisposeResult(0,ServiceLocator.getInstance().uriResolver().resolve(uri))
                    }
                    "action" -> return WxMiniProgramDispatcher.handleUri(uri)
                    else -> return Single.just(LinkDisposeResult(-3, null))
                }
            }
            uri.scheme == "imeituan" || uri.scheme == "market" -> {
                return Single.fromCallable{LinkDisposeResult(0,Intent(Intent.ACTION_VIEW, uri).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                })}
            }
            // retry as an app link by prefixing the zallerex scheme
            isNewTask -> return dispatch("zallerex://$path", title, false, openWeb, intentFactory)
            else -> return Single.just(LinkDisposeResult(-3, null))
        }
    }


    private fun createIntent(url: String, title: String, openWeb: Boolean ,intentFactory: ((String, String) -> Intent?)?): Intent? {
        // A caller's factory is tried first; if it returns null, the external resolver builds the
        // Intent.
        if (intentFactory != null) {
            val intent = intentFactory.invoke(url, title)
            if(intent != null) return intent
        }

        return ServiceLocator.getInstance().externalResolver().buildIntent(url, title, openWeb)
    }
}
