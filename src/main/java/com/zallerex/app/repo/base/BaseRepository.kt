/*
 * Gives repositories the current login state and token, both read fresh from the service locator's
 * user provider on every access, and a helper that moves network observables onto the right
 * threads.
 */
package com.zallerex.app.repo.base

import com.zallerex.app.ResponseTransformer
import com.zallerex.app.api.base.ResponseBase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import zallerex.android.common.services.ServiceLocator
import retrofit2.Response

abstract class BaseRepository {

    protected val isLoggedIn: Boolean
        get() = ServiceLocator.getInstance()
                .userProvider()
                .isLogin

    protected val token: String
        get() = ServiceLocator.getInstance()
                .userProvider()
                .token

    /**
     * Subscribes on the IO scheduler so the request runs off the main thread, maps each
     * Response<T> to T with ResponseTransformer while still on that thread, and only then switches
     * delivery to the Android main thread.
     */
    protected fun <T : ResponseBase> applySchedulers(observable : Observable<Response<T>>): Observable<T> {
        return observable
                .subscribeOn(Schedulers.io())
                .map(ResponseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
    }
}
