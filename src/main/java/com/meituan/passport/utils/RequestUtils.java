/*
 * Builds RxJava requests that need the device fingerprint and login token, and simple subscribers
 * whose errors go to a shared error action.
 */
package com.meituan.passport.utils;

import android.support.annotation.RestrictTo;

import com.meituan.passport.plugins.LoginIdentityPlugin;
import com.meituan.passport.plugins.PluginManager;

import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func2;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class RequestUtils {

    private static Action1<Throwable> defaultErrorAction = ErrorLogAction.getInstance();

    /**
     * Zip waits for one fingerprint and one token and passes them, in that order, to func, which
     * returns the request Observable; flatMap with IdentityFunc then subscribes to it and emits
     * its results. Zip stops at the shorter source, so if either source completes without
     * emitting, no request is made.
     */
    public static <R> rx.Observable<R> requestWithToken(Func2<String, String, rx.Observable<R>> func) {
        return rx.Observable
                .zip(PluginManager.getInstance().getFingerprintPlugin().getFingerprint(), currentToken(), func)
                .flatMap(IdentityFunc.getInstance());
    }


    private static rx.Observable<String> currentToken() {
        final LoginIdentityPlugin identityPlugin = LoginIdentityPlugin.getInstance();
        // An empty token, as for a signed-out session, when no identity plugin is registered.
        return (identityPlugin == null) ? rx.Observable.just("") : identityPlugin.observeToken();
    }

    static void logError(Throwable throwable) {
        // Errors are swallowed.
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> rx.internal.util.ActionSubscriber<T> createSubscriber(Action1<T> onNext) {
        // Errors go to ErrorLogAction and completion does nothing, so callers only supply onNext.
        return new rx.internal.util.ActionSubscriber<>(onNext, defaultErrorAction, Actions.empty());
    }
}
