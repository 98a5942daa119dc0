/*
 * Keeps the location track of the active record: each point is appended to a per-id file as a
 * "timestamp#serialized location" line, the running distance lives in a preference and the points
 * live in an in-memory list. On first access, if a record key is stored, the file is read back on
 * a single-thread IO scheduler, entries and summed distance are rebuilt, and they are installed on
 * the main thread only if the key is still the same. Appends, the restore and the clearTrack
 * delete share that scheduler, so they run one at a time in submission order. requestLocation
 * fires the registered callback and waits for the next emitLocation push.
 */
package com.zallerex.mobikeapp.locationtrack

import android.annotation.SuppressLint
import com.zallerex.android.AppPreferences
import com.zallerex.android.app.AppContext
import com.zallerex.android.os.checkOnMainThread
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.locationrecorder.LocationRecorder
import com.zallerex.mobikeapp.locationrecorder.LocationRecorderEntry
import com.zallerex.mobikeapp.locationrecorder.LocationRecorderResult
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.PreferenceSubject
import com.zallerex.rxjava.mainThreadScheduler
import com.zallerex.rxjava.observeMain
import com.zallerex.rxjava.observeMainSingle
import com.zallerex.rxjava.value
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.SingleSubject
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import org.snailya.kotlinparsergenerator.d

//订单中的locationManager
@SuppressLint("CheckResult")
object LocationTrackManager : LocationRecorder {

    /**
     * Id of the active track; while it is empty the init restore is skipped and requestLocation
     * fails at once.
     */
    val recorderKey = PreferenceDefaultSubject(
        AppPreferences.getPreferencesName(),
        "locationRecorder.key", "", d.h())

    /**
     * Invoked by requestLocation only after it has subscribed to locationObservable, so a fix
     * emitted from inside the callback is not missed.
     */
    var trackCallback: (() -> Unit)? = null //请求订单轨迹定位时触发的回调
        private set

    fun registerCallback(callback: () -> Unit) {
        trackCallback = callback
    }

    private val distancePref = PreferenceDefaultSubject(
        LocationServices.getLocationName(),
        "locationRecorder.distance", 0.0, d.e())

    val trackLocation =
        PreferenceSubject(LocationServices.getLocationName(), "track.location", Location.Companion)
    val unreportIndexPref = PreferenceDefaultSubject(LocationServices.getLocationName(), "locationRecorder.unreportIndex", 0, d.g())

    private var locationEmitter : ObservableEmitter<Location>? = null
    /**
     * Each subscription overwrites locationEmitter, so emitLocation reaches only the latest
     * subscriber and drops locations while nobody has subscribed.
     */
    val locationObservable = Observable.create<Location> { locationEmitter = it }.observeMain()

    var recordedEntries = mutableListOf<LocationRecorderEntry>()
    /**
     * One thread keeps file reads, appends and deletes in the order they were queued.
     */
    private val ioScheduler = Schedulers.from(Executors.newFixedThreadPool(1))

    /**
     * Holds the restore's subject until it succeeds, then is reset to null; it stays non-null if
     * the restore fails.
     */
    var pendingResult: Single<LocationRecorderResult>? = null

    init {
        checkOnMainThread()
        val recordId = recorderKey.value
        if (recordId.isNotEmpty()) {
            val subject = SingleSubject.create<LocationRecorderResult>()
            Single.fromCallable {
                val result: LocationRecorderResult
                val entries = arrayListOf<LocationRecorderEntry>()
                val file = getTrackFile(recordId)
                if (file.exists()) {
                    // 每行格式: 时间戳#序列化的位置
                    for (line in file.readLines()) {
                        val separator = line.indexOf('#')
                        // Skips lines without '#' or starting with it, such as the empty first
                        // line left by the leading "\n" in recordLocation's append.
                        if (separator > 0) {
                            // A non-numeric prefix throws here, failing the whole restore into the
                            // error handler below.
                            val timestamp = line.substring(0, separator).toLong()
                            val location = Location.parse(line.substring(separator + 1))
                            entries.add(LocationRecorderEntry(location, timestamp))
                        }
                    }
                    // Sums distances between consecutive points, e.g. A,B,C gives d(A,B)+d(B,C);
                    // fewer than two entries sum to 0.0.
                    val distances = entries.zip(entries.drop(1)).map { (el1, el2) ->
                        el1.location.distance(el2.location)
                    }
                    result = LocationRecorderResult(recordId, entries, distances.sum())
                } else {
                    result = LocationRecorderResult(recordId, entries, 0.0)
                }
                result
            }.subscribeOn(ioScheduler).observeOn(mainThreadScheduler()).subscribe(subject)
            pendingResult = subject
            subject.subscribe({ (id, entries, distance) ->
                checkOnMainThread()
                pendingResult = null
                val currentRecordId = recorderKey.value
                // resetState or clearTrack may have changed the key while the file was being read;
                // a stale result is then discarded.
                if (id == currentRecordId) {
                    recordedEntries = entries
                    distancePref.value = distance
                }
            }, {
                it.printStackTrace()
            })
        }
    }

    fun getTrackFile(id: String): File {
        // recordLocation, deleteTrack and clearTrack all reach the same file for a given id
        // through this name.
        return File(AppContext.getContext().filesDir, "zallerex-track:$id")
    }

    /**
     * 将位置追加到轨迹文件，成功后累计里程并记录该点
     */
    fun recordLocation(id: String, location: Location, unreportedDistance: Double,
                       entry: LocationRecorderEntry) {
        Single.fromCallable {
            TrackConfig.logMessage("轨迹文件追加 lat: " + location.latitude + " lng : " + location.longitude)
            getTrackFile(id).appendText("\n${System.currentTimeMillis()}#${Location.serialize(location)}") //添加到轨迹文件
        }
            .subscribeOn(ioScheduler).observeMainSingle().subscribe({
                // Runs on the main thread and only after the append succeeded, so distance and
                // entries never count a point missing from the file.
                distancePref.value += unreportedDistance //累计里程
                recordedEntries.add(entry)
            }, {
                it.printStackTrace()
            })
    }


    override fun getDistance(): PreferenceDefaultSubject<Double> {
        return distancePref
    }

    //获取与最初点的距离
    fun distanceFromStart(it: LocationRecorderEntry): Double? {
        // An empty track gives 0.0, not null; null is returned only for a negative distance.
        if (recordedEntries.isEmpty()) {
            return 0.0
        }
        val distance = recordedEntries.first().location.distance(it.location)
        if (distance < 0) {
            return null
        }
        return distance
    }

    //删除订单缓存数据
    @SuppressLint("CheckResult")
    fun deleteTrack(orderId: String) {
        try {
            // Unlike clearTrack, this leaves recorderKey, distance and entries untouched.
            unreportIndexPref.value = 0
            getTrackFile(orderId).delete()
        } catch (throwable: Throwable) {
            // 删除失败时忽略
        }
    }

    /***
     * 将最新位置发送给locationObservable的订阅者
     */
    fun emitLocation(location: Location) {
        TrackConfig.logMessage("轨迹文件最新位置 lat: " + location.latitude + " lng : " + location.longitude)
        locationEmitter?.onNext(location)
    }

    /**
     * 设置未上报定位信息的索引
     */
    fun setUnreportIndex(index : Int){
        unreportIndexPref.value = index
    }

    fun resetState() {
        // Clears memory and the key but keeps the track file on disk.
        recordedEntries = mutableListOf()
        distancePref.value = 0.0
        recorderKey.value = ""
    }

    fun clearTrack(key: String) {
        unreportIndexPref.value = 0
        val distance = 0.0

        recordedEntries = mutableListOf()
        distancePref.value = distance
        recorderKey.value = ""

        // The delete is queued behind any appends already on ioScheduler, while the state above is
        // reset at once on the caller's thread.
        Single.fromCallable {
            val file = getTrackFile(key)
            file.delete()
        }.subscribeOn(ioScheduler).subscribe({
        }, {
            it.printStackTrace()
        })
    }

    /**
     * 请求一次定位，10秒超时
     */
    fun requestLocation(): Single<Location> {
        return Single.create<Location> {
            // With a key, one location is awaited and then the callback runs; if no emitLocation
            // follows within 10 seconds, the timeout errors.
            if (recorderKey.value.isEmpty()) {
                it.onError(TrackEmptyIdException())
            }else{
                locationObservable.take(1).subscribe({ location ->
                    it.onSuccess(location)
                })
                trackCallback?.invoke()
            }
        }.timeout(10, TimeUnit.SECONDS).observeMainSingle()
    }

}
