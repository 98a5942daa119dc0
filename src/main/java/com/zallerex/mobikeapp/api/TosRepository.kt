/*
 * Keeps the terms of service offered by the server in a preference subject and publishes them to
 * observers as a ValueObservable. fetchTos loads the terms for a key, wraps them in Some and
 * stores them in the cache; any error becomes None. At construction a sync is posted to the main
 * thread and retried every 60 seconds while it fails, and each successful sync re-emits the cached
 * value. accept, finishTos and closeTos change the cached terms after the user acts on the terms
 * page.
 */
package com.zallerex.mobikeapp.api

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.gojuno.koptional.Some
import com.zallerex.android.os.MainThread
import com.zallerex.common.util.MapBuilder
import com.zallerex.jsonadapter.optionalAdapter
import com.zallerex.mobikeapp.data.TosInfo
import com.zallerex.mobikeapp.net.network.okhttp.ioRequest
import com.zallerex.rxjava.PreferenceDefaultSubject
import com.zallerex.rxjava.ValueObservable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.Observer
import io.reactivex.Single
import org.snailya.kotlinparsergenerator.d

class TosRepository(private val api: ApiHub) : ValueObservable<Any?>() {

    /**
     * Starts as None under the key "tos" with the api's tag. Every read and write in this class
     * goes through it, and observers of the repository subscribe to it.
     */
    private val tosCache: PreferenceDefaultSubject<Optional<TosInfo>> = PreferenceDefaultSubject(
            api.apiTag, "tos", None, TosInfo.optionalAdapter())

    init {
        // Posting with no delay runs the first sync on the main thread after construction. Inside
        // this object, this is the Runnable itself, so the callback can post the same task again.
        MainThread.postOnMainThreadDelayed(object : Runnable {
            override fun run() {
                saveTosAsCompletable()
                        .toSingleDefault(true)
                        .onErrorReturnItem(false)
                        .subscribe(TosRefreshCallback(this))
            }
        }, 0L)
    }

    fun getTos(): Optional<TosInfo> = tosCache.getValue()

    fun refreshTos() {
        // Writing back the current value makes the subject emit it again to observers without
        // changing it.
        tosCache.setValue(tosCache.getValue())
    }

    fun fetchTos(key: String): Single<Optional<TosInfo>> {
        return api.mKTApiBuilder().async(this, key).toTos(key)
                .map(TosOptionalMapper)
                .map(TosCacheMapper(this))
                .onErrorReturn(TosErrorMapper)
    }

    fun saveTosAsCompletable(): io.reactivex.Completable {
        return api.mKTApiBuilder().async(this).syncTos()
                .map(TosReloadMapper(this))
                .ignoreElement()
    }

    fun clearCache() {
        tosCache.setValue(None)
    }

    /**
     * Tells the server that the user accepted the terms kept in the cache, which are dropped then;
     * completes at once when none are kept.
     */
    fun accept(): io.reactivex.Completable {
        val info = tosCache.getValue().toNullable() ?: return io.reactivex.Completable.complete()
        return api.okHttpClient.ioRequest("/api/user/usercontract/changecontractstatus",
                MapBuilder.buildMap("userId", api.userSession.userId.orEmpty(), "type", info.type, "status", 0), d.d())
                .ignoreElement()
                .doOnComplete { clearCache() }
    }

    /** The terms page is done with the terms kept in the cache: they are no longer offered. */
    fun finishTos() = clearCache()

    /**
     * The terms page was closed without agreeing: the kept terms count as read but not agreed, so
     * they are not offered again.
     */
    fun closeTos() {
        val info = tosCache.getValue().toNullable() ?: return
        // The copy keeps every other field of the cached terms and stays in the cache.
        tosCache.setValue(Some(info.copy(readButDisagree = true)))
    }

    override fun subscribeActual(observer: Observer<in Any?>) {
        tosCache.subscribe(observer)
    }

    override fun getValue(): Any? {
        return tosCache.getValue()
    }

    private class TosRefreshCallback(private val refreshTask: Runnable) : Consumer<Boolean> {
        override fun accept(value: Boolean?) {
            onResult(value)
        }

        private fun onResult(value: Boolean?) {
            // Only a failed sync (false from onErrorReturnItem) schedules a retry, 60000 ms later;
            // a true result ends the loop.
            if (value == false) {
                MainThread.postOnMainThreadDelayed(refreshTask, 60000L)
            }
        }
    }

    private class TosReloadMapper(private val repository: TosRepository) : Function<Unit, Unit> {
        override fun apply(t: Unit) {
            onReload(t)
        }

        private fun onReload(it: Unit) {
            repository.refreshTos()
        }
    }

    private object TosOptionalMapper : Function<TosInfo, Optional<TosInfo>> {
        override fun apply(info: TosInfo): Optional<TosInfo> {
            return toOptional(info)
        }

        private fun toOptional(info: TosInfo): Optional<TosInfo> {
            return Some(info)
        }
    }

    private class TosCacheMapper(private val repository: TosRepository) : Function<Optional<TosInfo>, Optional<TosInfo>> {
        override fun apply(t: Optional<TosInfo>): Optional<TosInfo> {
            return storeTos(t)
        }

        private fun storeTos(it: Optional<TosInfo>): Optional<TosInfo> {
            repository.tosCache.setValue(it)
            return it
        }
    }

    private object TosErrorMapper : Function<Throwable, None> {
        override fun apply(t: Throwable): None {
            return toEmptyOptional(t)
        }

        private fun toEmptyOptional(error: Throwable): None {
            return None
        }
    }
}
