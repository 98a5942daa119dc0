/*
 * Foreground service that records a riding track, driven by intents whose integer action code sits
 * in one extra. Starting with a new key disposes the previous subscription, clears the old track
 * and subscribes to the shared location stream. Each accepted fix is stored through
 * LocationTrackManager, and every uploadInterval-th point hands a partial result to
 * TrackIntentService. Stopping hands over the final result and resets that manager. A non-empty
 * LocationTrackManager.recorderKey marks an active recording: creation reads it to resume, and the
 * check action reads it to decide whether to stop.
 */
package com.zallerex.mobikeapp.locationtrack

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleService
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.os.IBinder
import android.os.SystemClock
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import com.zallerex.android.app.AppContext
import com.zallerex.android.appResources
import com.zallerex.android.os.MainThread
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.infrastructure.location.ZallerexLocationClient
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.locationrecorder.LocationRecorderEntry
import com.zallerex.mobikeapp.locationrecorder.LocationRecorderResult
import com.zallerex.mobikeapp.locationrecorder.impl.LocationRecorderAlarmReceiver
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity
import com.zallerex.push.model.ZallerexNotificationChannelId
import com.zallerex.push.model.NotificationId
import com.zallerex.rxjava.value
import io.reactivex.disposables.Disposable

class LocationForgroundService : LifecycleService() {

    /**
     * Action codes 1 to 4 travel under EXTRA_TYPE and are dispatched in onStartCommand.
     * ACTION_CHECK has no public getter and is reachable only through buildCheckIntent.
     */
    companion object {
        private val ACTION_START = 0x1
        private val ACTION_STOP = 0x2
        private val ACTION_CHECK = 0x3
        private val ACTION_LOCATE = 0x4
        private val EXTRA_TYPE = "LOCATION_TYPE"
        private val EXTRA_KEY_ID = "KEY_ID"

        fun getActionStart(): Int = ACTION_START

        fun getActionStop(): Int = ACTION_STOP

        fun getActionLocate(): Int = ACTION_LOCATE

        fun getExtraType(): String = EXTRA_TYPE

        fun getExtraKeyId(): String = EXTRA_KEY_ID

        /**
         * The key travels under EXTRA_KEY_ID; an empty key is ignored by switchTrackKey, so such
         * an intent only unpauses.
         */
        fun buildStartIntent(context: Context, keyId: String): Intent {
            val intent = Intent(context, LocationForgroundService::class.java)
            intent.putExtra(getExtraType(), getActionStart())
            intent.putExtra(getExtraKeyId(), keyId)
            return intent
        }

        fun buildStopIntent(context: Context): Intent {
            val intent = Intent(context, LocationForgroundService::class.java)
            intent.putExtra(getExtraType(), getActionStop())
            return intent
        }

        fun buildCheckIntent(context: Context): Intent {
            val intent = Intent(context, LocationForgroundService::class.java)
            intent.putExtra(getExtraType(), ACTION_CHECK)
            return intent
        }

        fun buildLocateIntent(context: Context): Intent {
            val intent = Intent(context, LocationForgroundService::class.java)
            intent.putExtra(getExtraType(), getActionLocate())
            return intent
        }
    }

    /**
     * Assigned in onCreate, which runs before any onStartCommand, so the action handlers can use
     * it.
     */
    lateinit var locationClient: ZallerexLocationClient
    private var locationSubscription: Disposable? = null
    /**
     * Counts recorded points for the life of this service instance, including across key switches;
     * it drives segment uploads.
     */
    private var pointCount = 0
    /**
     * Starts true, so locate requests and stream fixes are ignored until a start intent arrives or
     * onCreate resumes a key.
     */
    private var paused = true

    override fun onCreate() {
        super.onCreate()
        // Foreground status is requested first thing in onCreate, before location work begins.
        this.createForegroundNotification()
        this.locationClient = ZallerexLocationClient(this, 5000)
        // Lets the client follow this service's lifecycle events, including destruction.
        this.lifecycle.addObserver(locationClient as LifecycleObserver)
        scheduleAlarm(true)

        // A key left in the shared manager means a recording was active when this instance was
        // created, so recording resumes under it.
        if (LocationTrackManager.recorderKey.value.length > 0) {
            this.paused = false
            this.startRecording(LocationTrackManager.recorderKey.value)
        }
    }

    /**
     * A null intent is tolerated. The base implementation returns Service's default START_STICKY,
     * so the system may restart the service without an intent, and recording then resumes through
     * onCreate.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent != null) {
            if (intent.hasExtra(getExtraType())) {
                val type = intent.getIntExtra(getExtraType(), 0)
                if (type == getActionStart()) {
                    val keyId = intent.getStringExtra(getExtraKeyId())
                    this.paused = false
                    this.switchTrackKey(keyId)
                } else if (type == getActionStop()) {
                    this.paused = true
                    this.stopRecording()
                } else if (type == ACTION_CHECK) {
                    // Lets an external check stop the service when nothing is recording, while
                    // leaving an active recording untouched.
                    this.stopIfIdle()
                } else if (type == ACTION_LOCATE) {
                    this.requestLatestLocation()
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun stopIfIdle() {
        //检查之前如果有任务在运行，任务会被继续执行
        if (LocationTrackManager.recorderKey.value.length == 0) {
            this.stopSelf()
        }
    }

    private fun requestLatestLocation() {
        TrackConfig.logMessage("轨迹服务请求最新位置")
        if (this.paused) {
            return
        }

        val latestLocation = LocationTrackManager.trackLocation.value
        // Reuses a fix younger than 2000 ms, comparing its time with the wall clock. For example,
        // time 1,000,000 at now 1,001,500 gives 1500, so it is re-emitted with no new request.
        if (latestLocation != null && System.currentTimeMillis() - latestLocation.time < 2000) {
            LocationTrackManager.emitLocation(latestLocation)
            return
        }

        // Otherwise a fresh one-off request is made and its result emitted through the manager.
        locationClient.requestLocation().subscribe { location -> LocationTrackManager.emitLocation(location) }
    }

    private fun switchTrackKey(keyId: String) {
        if (keyId.isEmpty()) {
            return
        }

        val preKey = LocationTrackManager.recorderKey.value
        // Starting again with the current key does nothing, so repeated start intents are
        // idempotent.
        if (preKey != keyId) {
            if (preKey.isNotEmpty()) {
                this.locationSubscription?.dispose()
                this.locationSubscription = null
                // The old subscription is disposed before the old track is cleared, so no late fix
                // lands in a cleared track.
                LocationTrackManager.clearTrack(preKey)
            }

            this.startRecording(keyId)
        }
    }

    private fun startRecording(key: String) {
        TrackConfig.logMessage("轨迹服务开启")
        // The provider's cached fix, if any, seeds the track immediately rather than waiting for
        // the stream.
        val currentLocation = LocationServices.locationProvider.locationStream.value
        if (currentLocation != null) {
            LocationTrackManager.trackLocation.setValue(currentLocation)
            LocationTrackManager.emitLocation(currentLocation)
        }

        // Disposing first keeps at most one stream subscription, even when onCreate and a start
        // intent both call this.
        this.locationSubscription?.dispose()
        this.locationSubscription = LocationServices.locationProvider.locationStream.subscribe { location ->
            MainThread.checkOnMainThread()
            if (this.paused) {
                return@subscribe
            }

            TrackConfig.logMessage("轨迹服务获取到最新的位置: lat: ${location.latitude} lng : ${location.longitude}")
            // The entry is stamped with the wall-clock receipt time, not the fix's own time.
            val locationTimeStamp = System.currentTimeMillis()
            val entry = LocationRecorderEntry(location, locationTimeStamp)

            val finalDistance = LocationTrackManager.distanceFromStart(entry)
            // A null distance drops the fix entirely; it is neither stored nor counted toward
            // uploads.
            if (finalDistance != null) {
                LocationTrackManager.recordLocation(key, location, finalDistance, entry)
                pointCount++
                this@LocationForgroundService.uploadSegment(key)
            }
        }
        // Fires a one-off request and discards its result here; only the stream subscription above
        // records.
        locationClient.requestLocation().subscribe()
        // The key is published last; onCreate and stopIfIdle read it to tell whether recording is
        // active.
        LocationTrackManager.recorderKey.value = key
    }

    private fun stopRecording() {
        if (LocationTrackManager.recorderKey.value.length > 0) {
            TrackConfig.logMessage("轨迹服务结束")
            val key: String = LocationTrackManager.recorderKey.value
            // Any Throwable from startService is caught, so resetState still runs and the service
            // does not crash.
            try {
                // The boolean is true for this final hand-off and false for segment uploads.
                startService(TrackIntentService.newIntent(this, key, true,
                        LocationRecorderResult(key,
                                LocationTrackManager.recordedEntries,
                                LocationTrackManager.getDistance().value)))
            } catch (e: Throwable) {

            }
            LocationTrackManager.resetState()
        }
    }

    private fun uploadSegment(key: String) {
        // With getTrackTimeSpan() returning 60, the interval is 12, so uploads fire at points 12,
        // 24, 36 and so on.
        if (pointCount % uploadInterval == 0) {
            TrackConfig.logMessage("轨迹服务开始分段上报")
            try {
                startService(TrackIntentService.newIntent(this, key, false,
                        LocationRecorderResult(key,
                                LocationTrackManager.recordedEntries,
                                LocationTrackManager.getDistance().value)))
            } catch (e: Throwable) {

            }
        }
    }

    /**
     * Recomputed on every access, so a changed track time span takes effect without restarting the
     * service.
     */
    private val uploadInterval: Int
        get() = TrackConfig.getTrackTimeSpan() / 5


    override fun onDestroy() {
        // super.onDestroy runs first, letting LifecycleService dispatch destruction to observers
        // such as the location client.
        super.onDestroy()
        this.cancelForegroundNotification()
        this.locationSubscription?.dispose()
        this.scheduleAlarm(false)
    }

    override fun onBind(intent: Intent): IBinder? {
        // Delegating keeps LifecycleService's lifecycle dispatch on bind; binders get whatever the
        // base returns.
        return super.onBind(intent)
    }

    private fun createForegroundNotification() {
        val intent = MainTabActivity.IntentFactory.createIntent(null)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        // Tapping the notification brings MainTabActivity to the top of a new or existing task.
        // FLAG_IMMUTABLE satisfies the mutability flag that newer Android versions require.
        val pendingIntent = PendingIntent.getActivity(AppContext.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(AppContext.getContext())
        builder.setSmallIcon(R.drawable.push_small)
                .setContentTitle(appResources.getString(R.string.zallerex_riding_notification_title)!!)
                .setContentText(appResources.getString(R.string.zallerex_riding_notification_message)!!)
                .setLargeIcon((appResources.getDrawable(R.drawable.push) as BitmapDrawable).bitmap!!)
                .setContentIntent(pendingIntent)
                .setChannelId(createNotificationChannel())

        // This shares its notification id with LocationRecorderService, and
        // cancelForegroundNotification removes it by that id.
        startForeground(NotificationId.LocationRecorder.notificationId, builder.build())
    }

    private fun cancelForegroundNotification() {
        NotificationManagerCompat.from(AppContext.getContext()).cancel(NotificationId.LocationRecorder.notificationId)
    }

    @SuppressLint("NewApi")
    private fun createNotificationChannel(): String {
        // The returned id is set on the builder on every version; below O no channel is created,
        // and the compat builder does not apply it there.
        val channelId = ZallerexNotificationChannelId.Zallerex.channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = AppContext.getContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel name equals its id. Re-creating an existing channel does not change its
            // importance, so repeated calls are harmless.
            val channel = NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }
        return channelId
    }

    private fun scheduleAlarm(enable: Boolean) {
        val alarmManager = AppContext.getContext().alarmManager
        val intent = Intent(AppContext.getContext(), LocationRecorderAlarmReceiver::class.java)
        // The same target intent and request code 0 make the cancel below match the PendingIntent
        // used when scheduling.
        val pendingIntent = PendingIntent.getBroadcast(AppContext.getContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE)
        if (enable) {
            // Fires about every 60,000 ms of elapsed realtime, starting now, and wakes the device;
            // the inexact timing lets the system batch it.
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 1 * 60 * 1000L, pendingIntent)
        } else {
            alarmManager.cancel(pendingIntent)
        }
    }
}
