/*
 * Keeps the server's record of which push client belongs to which user and device up to date.
 * bindUser joins the logged-in user id stream with the push client id stream. For each new pair it
 * fires two independent requests: one binding the user to the push client id, and one registering
 * device details. The last pair sent is remembered as a key, which blocks resending the same pair.
 * The key is cleared when either request fails, so the next emission of that pair retries.
 */
package com.zallerex.mobikeapp.api

import android.arch.lifecycle.MutableLiveData
import android.os.Build
import com.zallerex.android.app.AppContext
import com.zallerex.android.os.MainThread
import com.zallerex.common.util.MapBuilder
import com.zallerex.mobikeapp.net.network.okhttp.request
import com.zallerex.mobikeapp.data.LoginInfo
import com.zallerex.push.PushServiceStatus
import com.zallerex.rxjava.notNone
import com.zallerex.rxjava.observeMainSingle
import com.zallerex.utils.DeviceIdSource
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import org.snailya.kotlinparsergenerator.d
import timber.log.Timber

/**
 * A class which binds the userId to the push service.
 */
class UserBindingManager(private val api: ApiHub) {

    /**
     * The key of userId and pushServiceClientId pair.
     */
    private var key = MutableLiveData<String?>()

    /**
     * Posting with zero delay defers the first bindUser call until after the constructor returns
     * and the main thread reaches it.
     */
    init {
        MainThread.postOnMainThreadDelayed(Runnable { bindUser() }, 0L)
    }

    fun bindUser() {
        val userIds = api.userSession
            .notNone()
            .map(UserIdMapper)
            .distinctUntilChanged()

        val clientIds = api.pushClient.status
            .filter(PushTokenPresentFilter)
            .map(PushTokenMapper)

        // Emits once both streams have a value, then on every change of either. An emission whose
        // key equals the stored one is dropped.
        Observable.combineLatest(userIds, clientIds, UserChannelCombiner)
            .filter { key.value != it.third }
            .subscribe { (userId, pushServiceClientId, key) ->
                Timber.e("key = $key")
                // Stored before the requests go out, so the same pair arriving while they are in
                // flight is filtered instead of sent twice.
                this@UserBindingManager.key.value = key

                val device1 = DeviceIdSource.getUnionId()
                val device2 = DeviceIdSource.getDeviceUnionId()
                val deviceId = DeviceIdSource.getAndroidId(AppContext.get())

                api.cacheSingle(api.okHttpClient.request(
                    "/api/user/usermgr/bindinguid.do",
                    MapBuilder.of(
                        "userid", userId,
                        "uuid", pushServiceClientId,
                        "channel", 1
                    ),
                    d.d()
                ).observeMainSingle()).subscribe(BindTokenFinishedConsumer, Consumer<Throwable> { t ->
                    t.printStackTrace()
                    // Clearing the key lets a later emission of the same pair pass the filter and
                    // try again.
                    this@UserBindingManager.key.value = null
                    Timber.e(" bindinguid register push token error")
                })


                // Sent alongside the binding call, not after it; a failure here also clears the
                // key even if the binding succeeded.
                api.cacheSingle(api.okHttpClient.request(
                    "/api/user/usermgr/binddeviceinfo.do",
                    MapBuilder.of(
                        "clientid", pushServiceClientId,
                        "device1", device1,
                        "device2", device2,
                        "deviceid", deviceId,
                        "userid", userId,
                        "producer", Build.PRODUCT,
                        "productionName", Build.MODEL,
                        "ostype", 1,
                        "osversion", Build.VERSION.SDK_INT
                    ),
                    d.d()
                ).observeMainSingle()).subscribe(BindDeviceFinishedConsumer, Consumer<Throwable> { t ->
                    t.printStackTrace()
                    this@UserBindingManager.key.value = null
                    Timber.e("register device info error")
                })
            }
    }

    /**
     * Only statuses with a client id pass, which is what PushTokenMapper's non-null assertion
     * depends on.
     */
    private object PushTokenPresentFilter : Predicate<PushServiceStatus> {
        override fun test(t: PushServiceStatus): Boolean {
            return t.clientId != null
        }

    }

    private object UserIdMapper : Function<LoginInfo, String> {
        override fun apply(t: LoginInfo): String {
            return t.userId
        }

    }

    private object PushTokenMapper : Function<PushServiceStatus, String> {
        override fun apply(t: PushServiceStatus): String {
            return t.clientId!!
        }
    }

    /**
     * Joins user id and client id with # to form the key, so 42 and abc give 42#abc.
     */
    private object UserChannelCombiner : BiFunction<String, String, Triple<String, String, String>> {
        override fun apply(t1: String, t2: String): Triple<String, String, String> {
            return Triple(t1, t2, "$t1#$t2")
        }

    }

    private object BindTokenFinishedConsumer : Consumer<Unit> {
        override fun accept(t: Unit) {
            Timber.e(" bindinguid register push token finished")
        }

    }

    private object BindDeviceFinishedConsumer : Consumer<Unit> {
        override fun accept(t: Unit) {
            Timber.e("register device info finished")
        }

    }
}
