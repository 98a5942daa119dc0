/*
 * Extension helpers for RxJava 2 streams: main-thread scheduling, error recovery or error mapping
 * on Singles through materialized notifications, unwrapping of Optional, the filterSimilarRequest
 * operator and a global handler that sorts undeliverable errors.
 */
package com.zallerex.rxjava

import com.gojuno.koptional.None
import com.gojuno.koptional.Optional
import com.zallerex.android.app.AppContext
import com.zallerex.android.logWarning
import io.reactivex.Notification
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import timber.log.Timber
import java.io.IOException
import java.net.SocketException
import java.util.concurrent.TimeUnit

fun mainThreadScheduler() = AndroidSchedulers.mainThread()!!

/**
 * Emits 0, 1, 2 and so on, one per second on the given scheduler, the first after one second.
 */
fun intervalSeconds(scheduler: Scheduler): Observable<Long> = Observable.interval(1, TimeUnit.SECONDS, scheduler)!!

fun <T> Observable<T>.observeMain(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

fun <T> Single<T>.observeMain(): Single<T> = observeOn(AndroidSchedulers.mainThread())

/**
 * Errors become notifications so that one can turn into a value: a non-null mapper result replaces
 * the error with an onNext that firstOrError takes as the result; a null result lets the original
 * error through, and a success passes unchanged.
 */
fun <T> Single<T>.onErrorReturnOptonal(mapper: (Throwable) -> T?): Single<T> {
    return toObservable().materialize()
        .map { notification ->
            if (notification.isOnError) {
                val errorResult = mapper(notification.error!!)
                if (errorResult != null) Notification.createOnNext<T>(errorResult) else notification
            } else notification
        }
        .dematerialize<T>()
        .firstOrError()
}


/**
 * Recovers from an error with the value [mapper] gives for it; where it gives null, the error goes
 * on.
 */
fun <T : Any> Single<T>.onErrorReturnIfNotNull(mapper: (Throwable) -> T?): Single<T> =
    onErrorResumeNext { error: Throwable -> mapper(error)?.let { Single.just(it) } ?: Single.error(error) }

/**
 * Same materialize path as onErrorReturnOptonal, but each error is replaced by the one mapper
 * returns and a success passes unchanged.
 */
fun <T> Single<T>.mapError(mapper: (Throwable) -> Throwable): Single<T> {
    return toObservable().materialize()
        .map { notification ->
            if (notification.isOnError) {
                Notification.createOnError<T>(mapper(notification.error!!))
            } else notification
        }
        .dematerialize<T>()
        .firstOrError()
}


/**
 * Only None turns into null through toNullable, so after the filter the !! holds.
 */
fun <T : Any> Observable<Optional<T>>.notNone(): Observable<T> {
    return filter { it != None }.map { it.toNullable()!! }
}

/**
 * Performs a request built by [requestFactory] for upstream values and emits the request results.
 *
 * Values that arrive while a request is pending, and values similar to the one of the last
 * successful request, are skipped.
 */
fun <T, U> Observable<T>.filterSimilarRequest(
        isSimilar: (T, T) -> Boolean,
        requestFactory: (T) -> Single<U>,
        onRequestError: (Throwable) -> Unit = {},
        disposable: CompositeDisposable? = null
): Observable<U> {
    // Each subscription runs SimilarRequestOnSubscribe.subscribe, which makes a new
    // FilterSimilarObserver, so the pending request and the last value are kept per subscriber.
    return Observable.create<U>(SimilarRequestOnSubscribe(this, disposable, requestFactory, onRequestError, isSimilar))
}

/**
 * One level of UndeliverableException is unwrapped and composite errors are split and checked
 * member by member; for example, a CompositeException of a SocketException and an
 * ArithmeticException ignores the first and reports only the second.
 */
fun logUndeliverable(e0: Throwable) {
    val error = if (e0 is UndeliverableException) {
        e0.cause!!
    } else e0
    when {
        error is CompositeException -> error.exceptions.forEach { logUndeliverable(it) }
        error is IOException ||
                error is SocketException ||
                error is InterruptedException ||
                error is NullPointerException ||
                error is IllegalArgumentException ||
                error is IllegalStateException -> {
            // these exception types are ignored
        }
        else -> {
            val message = "Undeliverable exception received, not sure what to do"
            Timber.d(message)
            logWarning("[WARN] $message")
            error.printStackTrace()
            AppContext.instance().reportError(error)
        }
    }
}

/**
 * Installs a process-wide RxJava error handler, replacing any earlier one; func runs first, so if
 * it throws, logUndeliverable is skipped.
 */
internal fun setErrorHandler(func: (Throwable) -> Unit) {
    RxJavaPlugins.setErrorHandler { error ->
        func(error)
        logUndeliverable(error)
    }
}

/**
 * Lets callers write disposables += d.
 */
operator fun CompositeDisposable.plusAssign(d: Disposable) {
    add(d)
}
