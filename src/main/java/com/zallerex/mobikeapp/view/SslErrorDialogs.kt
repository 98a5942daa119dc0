/*
 * Handles a WebView SSL error in one of two ways. When the configuration's isSslIgnorable flag is
 * off, the page load is cancelled at once. Otherwise an alert asks the user, and each way out of
 * it ends with proceed or cancel on the handler.
 */
package com.zallerex.mobikeapp.view

import android.content.Context
import android.support.v7.app.AlertDialog
import android.webkit.SslErrorHandler
import com.zallerex.mobikeapp.model.R
import zallerex.android.common.services.ServiceLocator

class SslErrorDialogs {

  companion object {
    fun handleSslError(context: Context, sslErrorHandler: SslErrorHandler) {
      if (!ServiceLocator.services.config.isSslIgnorable) {
        sslErrorHandler.cancel()//取消加载页面
      } else {
        val builder = AlertDialog.Builder(context)
        builder.setMessage(context.getString(R.string.zallerex_ssl_error))
        builder.setPositiveButton(context.getString(R.string.zallerex_ssl_ignore)
        ) { dialog, which ->
          sslErrorHandler.proceed()//忽略证书校验
          dialog.dismiss()
        }
        builder.setNegativeButton(context.getString(R.string.zallerex_ssl_cancel)
        ) { dialog, which ->
          sslErrorHandler.cancel()//取消加载页面
          dialog.dismiss()
        }

        val dialog = builder.create()
        // Back press or an outside touch cancels the dialog without a button click, so this
        // listener keeps the handler from being left unanswered.
        dialog.setOnCancelListener { sslErrorHandler.cancel() }
        dialog.show()
      }
    }
  }

}
