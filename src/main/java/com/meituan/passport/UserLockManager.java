/*
 * Runs the account unlock flow as a singleton: it shows a UserLockDialogFragment in the caller's
 * activity and exposes the outcome as an Observable of String. unlock subscribes a caller to
 * unlockObservable, then pushes the request into unlockSubject, where UnlockRequestMapper calls
 * createUnlockObservable for it. subscribeUnlock shows the dialog and hands its result stream to
 * handlers made for one subscriber.
 */
package com.meituan.passport;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.meituan.passport.dialogs.UserLockDialogFragment;

import java.lang.ref.WeakReference;

import rx.Notification;
import rx.Observable;
import rx.Subscriber;
import rx.exceptions.OnErrorThrowable;

public class UserLockManager {
    // 单例
    private static UserLockManager instance;
    /**
     * A PublishSubject, so only observers already subscribed see a request.
     */
    private final rx.subjects.PublishSubject<UnlockRequest> unlockSubject = rx.subjects.PublishSubject.create();
    /**
     * Built once from unlockSubject with UnlockRequestMapper and UnlockTokenFilter, and shared by
     * every unlock call.
     */
    private final Observable<String> unlockObservable = unlockSubject
            .a(UnlockRequestMapper.create(this))
            .i().b(1)
            .d(UnlockTokenFilter.getInstance());

    public synchronized static UserLockManager getInstance() {
        if (instance == null) {
            instance = new UserLockManager();
        }
        return instance;
    }

    private UserLockManager() {
    }

    Observable<String> createUnlockObservable(final UnlockRequest unlockRequest) {
        return Observable.a(UnlockSubscribe.create(this, unlockRequest));
    }

    void subscribeUnlock(UnlockRequest unlockRequest, Subscriber<? super String> subscriber) {
        Observable<Notification<String>> unlock = showUnlockDialog(unlockRequest);
        // The dialog subscription is added to subscriber, so unsubscribing the caller also ends
        // it.
        subscriber.add(unlock.a(NextHandler.create(subscriber),
                ErrorHandler.create(subscriber), CompletedHandler.create(subscriber)));
    }

    /**
     * The result is a String value, the fixed "invalid_token_mark", or a thrown OnErrorThrowable,
     * so callers must expect a throw for any other notification.
     */
    static String getMessageOf(Notification notification) {
        if (notification.i()) {
            return (String) notification.c();
        } else if (notification.h()) {
            return "invalid_token_mark";
        }
        throw OnErrorThrowable.from(notification.b());
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public Observable<String> requestUnlock(final int statusCode,
            final String message, final String username, final Activity activity) {
        return Observable.a(RequestUnlockSubscribe.create(this,
                new UnlockRequest(statusCode, message, username, activity)));
    }

    void unlock(final UnlockRequest unlockRequest, Subscriber<? super String> subscriber) {
        // Subscribes before pushing the request, because unlockSubject only hands items to
        // observers subscribed by then.
        subscriber.add(unlockObservable.a(UnlockNextHandler.create(subscriber),
                UnlockErrorHandler.create(subscriber), CompleteAction.create(subscriber)));
        unlockSubject.onNext(unlockRequest);
    }

    private Observable<Notification<String>> showUnlockDialog(UnlockRequest unlockRequest) {
        // If the activity has been collected, no dialog is shown and an empty Observable is
        // returned.
        final Activity activity = unlockRequest.activityRef.get();
        if (activity == null) {
            return Observable.empty();
        }
        // Only a FragmentActivity has the support FragmentManager this needs; any other activity
        // gets a Notification built from an IllegalArgumentException instead.
        if (!(activity instanceof FragmentActivity)) {
            return Observable.a(Notification.a(new IllegalArgumentException(
                    "Activity not an instance of FragmentActivity")));
        }
        UserLockDialogFragment unlockDialog = new UserLockDialogFragment();
        Bundle arguments = new Bundle();
        arguments.putString("username", unlockRequest.username);
        arguments.putInt("code", unlockRequest.code);
        arguments.putString("message", unlockRequest.message);
        unlockDialog.setArguments(arguments);
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        // commitAllowingStateLoss lets the add go through even after the activity saved its state,
        // where commit would throw.
        fm.beginTransaction().add(unlockDialog, "userlock").commitAllowingStateLoss();
        return unlockDialog.getUnlockResult().e().b(ResultNotificationMapper.getInstance());
    }

    /**
     * activityRef is weak so that a pending request does not keep a finished activity in memory.
     */
    static class UnlockRequest {
        final int code;
        final String message;
        final String username;
        final WeakReference<Activity> activityRef;

        UnlockRequest(int code, String message, String username, Activity activity) {
            this.code = code;
            this.message = message;
            this.username = username;
            this.activityRef = new WeakReference<>(activity);
        }
    }

    static Boolean isUnlockFinished(Notification notification) {
        return notification.i() || notification.g() || notification.h();
    }

}
