/*
 * Passes a URL and a user agent to inMobiApi.fetchWithUserAgent and keeps the service running
 * until that call settles. createIntent stores both values as the "path" and "userAgent" extras,
 * and onStartCommand reads them back. Each start makes one subscription, which is held in
 * disposables. The service stops itself by startId on either outcome.
 */
package com.zallerex.mobikeapp.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.zallerex.mobikeapp.adx.inMobiApi
import com.zallerex.mobikeapp.util.Logger
import io.reactivex.disposables.CompositeDisposable

class UploadInMobiService : Service() {

    private val disposables = CompositeDisposable()

    companion object {
        // These extra keys must match the ones onStartCommand reads.
        fun createIntent(context: Context, upUrl: String, userAgent: String): Intent {
            val intent = Intent(context, UploadInMobiService::class.java)
            intent.putExtra("path", upUrl)
            intent.putExtra("userAgent", userAgent)
            return intent
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            val path: String? = it.getStringExtra("path")
            val userAgent: String? = it.getStringExtra("userAgent")
            // Both extras must be present. If either is missing, no fetch is made for this start.
            if (path != null && userAgent != null) {
                val disposable = inMobiApi.fetchWithUserAgent(path, userAgent)
                        .subscribe({ mobiResponse ->
                            Logger.log("mobiResponse------$mobiResponse")
                            // The service stops itself after either success or error, once no
                            // later start request has arrived.
                            stopSelf(startId)
                        }, { error ->
                            Logger.log("mobiResponse------$error")
                            stopSelf(startId)
                        })
                disposables.add(disposable)
            }
        }
        // The base class's default restart mode is returned unchanged.
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * The service supports only being started. Binding returns null.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.log("mobiDestroy------onDestroy")
        // Disposing here stops any fetch still pending from calling back into a destroyed service.
        disposables.dispose()
    }
}
