/*
 * An IntentService, so each intent is handled on its worker thread one at a time. newIntent packs
 * the key, the finished flag and the recorded result; onHandleIntent unpacks them, serializes the
 * route and calls LegacyLocationApi.uploadTrack.
 */
package com.zallerex.mobikeapp.locationtrack

import android.app.IntentService
import android.content.Context
import android.content.Intent
import com.zallerex.common.model.asynchttp.AsyncHttpCallback
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.locationrecorder.LocationRecorderResult
import com.zallerex.mobikeapp.net.old_api.LegacyLocationApi

/**
 * Sends a ride's recorded track to the location API: a segment while the ride goes on, the whole
 * track when it ends. Points go one a line as timestamp#location, the track file's own format.
 * Started without a track (as the main tab does), it has nothing to send.
 */
class TrackIntentService : IntentService("TrackIntentService") {

    override fun onHandleIntent(intent: Intent?) {
        // The safe cast gives null for a missing or other-typed extra, and the elvis then returns
        // without sending anything.
        val result = intent?.getSerializableExtra(EXTRA_RESULT) as? LocationRecorderResult ?: return
        // Each route point becomes one line, so two points give "t1#loc1\nt2#loc2".
        val points = result.route.joinToString("\n") { "${it.timestamp}#${Location.serialize(it.location)}" }
        // An explicit key extra wins over the result's own key. finished defaults to false, so an
        // upload is a segment unless the intent says otherwise.
        LegacyLocationApi.uploadTrack(this, intent.getStringExtra(EXTRA_KEY) ?: result.key, intent.getBooleanExtra(EXTRA_FINISHED, false),
                result.distance, points, AsyncHttpCallback())
    }

    companion object {
        private const val EXTRA_KEY = "track.key"
        private const val EXTRA_FINISHED = "track.finished"
        private const val EXTRA_RESULT = "track.result"

        fun createIntent(context: Context) = Intent(context, TrackIntentService::class.java)

        fun newIntent(context: Context, key: String, finished: Boolean, result: LocationRecorderResult): Intent =
                createIntent(context).putExtra(EXTRA_KEY, key).putExtra(EXTRA_FINISHED, finished)
                        .putExtra(EXTRA_RESULT, result)
    }
}
