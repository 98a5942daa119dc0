/*
 * Queues a download with DownloadManager and waits, on the application context, for the completion
 * broadcast carrying its id; each call registers its own receiver, so downloads can run side by
 * side.
 */
package com.zallerex.android.app

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import io.reactivex.functions.Consumer

/**
 * Downloads url with the system's download manager into path under the public Downloads folder,
 * titled title in the notification; onDone gets the result once the download has finished.
 */
fun Context.systemDownload(url: String, path: String, title: String, onDone: Consumer<SystemDownloadResult>) {
  val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
  val request = DownloadManager.Request(Uri.parse(url))
    .setTitle(title)
    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
    .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, path)
  val id = manager.enqueue(request)
  val app = applicationContext
  val receiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      // Broadcasts for other downloads are ignored.
      if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != id) return
      // Unregistering before onDone runs leaves no receiver behind even if onDone throws.
      app.unregisterReceiver(this)
      // A failed download has no URI, so onDone is never called for it.
      manager.getUriForDownloadedFile(id)?.let { onDone.accept(SystemDownloadResult(id, it, path)) }
    }
  }
  val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    // API 33 and up requires an export flag; the completion broadcast comes from outside the app.
    app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
  } else {
    app.registerReceiver(receiver, filter)
  }
}
