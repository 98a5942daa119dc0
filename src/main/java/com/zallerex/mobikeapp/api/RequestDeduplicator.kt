package com.zallerex.mobikeapp.api

import com.google.gson.JsonElement
import com.zallerex.mobikeapp.data.precheck.BasePreCheckResponse
import com.zallerex.mobikeapp.data.precheck.PreCheckDirection
import com.zallerex.mobikeapp.data.precheck.PreCheckWarnInfo
import com.zallerex.mobikeapp.net.common.UnlockDialogStateException
import com.zallerex.mobikeapp.net.common.UnlockPreCheckException
import com.zallerex.mobikeapp.net.common.UnlockRedirectionStateException

import rx.Notification

import java.util.concurrent.ConcurrentHashMap

/**
 * Runs API requests (Single/Completable) through subjects so that every subscriber
 * shares one result, and reports request errors to [onError].
 */
open class RequestDeduplicator {

    /**
     * Holds in-flight Single subjects only; entries are removed when their subject terminates.
     */
    private val singleSubjects = ConcurrentHashMap<String, io.reactivex.subjects.SingleSubject<*>>()
    private val completableSubjects = ConcurrentHashMap<String, io.reactivex.subjects.CompletableSubject>()

    /**
     * Subscribes to [single] right away and replays its result through a subject.
     *
     * @param single the source Single
     */
    fun <T> cacheSingle(
        single: io.reactivex.Single<T>
    ): io.reactivex.Single<T> {
        // Subscribing before returning starts the request now, even if the caller never
        // subscribes.
        val subject = io.reactivex.subjects.SingleSubject.create<T>()
        single.subscribe(subject)
        // This internal subscriber is what sends errors to onError; without it a failure nobody
        // observes goes unreported.
        subject.subscribe(NoOpConsumer, io.reactivex.functions.Consumer { onError(it) })
        return subject
    }

    /**
     * Subscribes to [single] right away and replays its completion through a subject.
     */
    fun cacheCompletable(
        single: io.reactivex.Completable
    ): io.reactivex.Completable {
        val subject = io.reactivex.subjects.CompletableSubject.create()
        single.subscribe(subject)
        subject.subscribe(NoOpAction, io.reactivex.functions.Consumer { onError(it) })
        return subject
    }

    /**
     * Deduplicate a Single request keyed by [key]. If a request with the same key is
     * already in-flight, the existing subject is returned.
     */
    fun <T> cacheSingleByKey(
        key: String?,
        factory: () -> io.reactivex.Single<T>
    ): io.reactivex.Single<T> {
        // Created before the lookup, so a losing call just discards it; putIfAbsent makes only one
        // caller's subject win under races.
        val subject = io.reactivex.subjects.SingleSubject.create<T>()
        // A null key never deduplicates: each call runs the factory.
        val existing = if (key != null) singleSubjects.putIfAbsent(key, subject) else null
        if (existing != null) {
            @Suppress("UNCHECKED_CAST")
            return existing as io.reactivex.Single<T>
        }

        // Only the caller whose subject was stored runs the factory, so the request is sent once
        // per key.
        factory().subscribe(subject)
        // Removal on success or error lets a later call with the same key start a fresh request
        // instead of replaying a finished one.
        subject.subscribe({ key?.let { singleSubjects.remove(it) } }, { error -> key?.let { singleSubjects.remove(it) }; onError(error) })
        return subject
    }

    /**
     * Deduplicate a Completable request keyed by [key].
     */
    fun cacheCompletableByKey(
        key: String?,
        factory: () -> io.reactivex.Completable
    ): io.reactivex.Completable {
        val subject = io.reactivex.subjects.CompletableSubject.create()
        // Same rule as the Single variant: null key means no sharing.
        val existing = if (key != null) completableSubjects.putIfAbsent(key, subject) else null
        if (existing != null) {
            return existing
        }

        factory().subscribe(subject)
        // onError fires once per actual request, not once per deduplicated caller.
        subject.subscribe({ key?.let { completableSubjects.remove(it) } }, { error -> key?.let { completableSubjects.remove(it) }; onError(error) })
        return subject
    }

    /**
     * Called for every request failure; does nothing unless a subclass overrides it.
     */
    open fun onError(error: Throwable) {}

    /**
     * Runs a pre-check request through [cacheSingle] and turns an [UnlockPreCheckException]
     * carrying warning or redirection info into the matching unlock state exception.
     *
     * @param single the source Single
     */
    fun <T : BasePreCheckResponse<JsonElement>> cacheWithPreCheck(
        single: io.reactivex.Single<T>
    ): io.reactivex.Single<T> {
        // Errors here have already reached onError through cacheSingle, before the mapping below.
        return cacheSingle(single)
            .map { Notification.createOnNext(it) }
            .onErrorReturn { throwable ->
                when (throwable) {
                    is UnlockPreCheckException -> {
                        // Only warning and redirection payloads are converted; any other payload
                        // keeps the original exception.
                        val info = throwable.info.info
                        when (info) {
                            is PreCheckWarnInfo ->
                                Notification.createOnError<T>(UnlockDialogStateException(info.code, throwable.url, info, throwable.message))
                            is PreCheckDirection ->
                                Notification.createOnError<T>(UnlockRedirectionStateException(info.code, throwable.url, info, throwable.message))
                            else -> Notification.createOnError<T>(throwable)
                        }
                    }
                    else -> Notification.createOnError<T>(throwable)
                }
            }
            .map {
                // Errors are carried as values through onErrorReturn and thrown again here, so
                // subscribers see the converted exception.
                if (it.isOnError) {
                    throw it.throwable
                }
                it.value
            }
    }

    private object NoOpConsumer : io.reactivex.functions.Consumer<Any?> {
        override fun accept(it: Any?) = Unit
    }

    private object NoOpAction : io.reactivex.functions.Action {
        override fun run() = Unit
    }
}
