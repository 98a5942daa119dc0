/*
 * Runs one request built through chained setters. The setters fill in the observable, callback,
 * exception handler and optional fragment manager, and start must come last because it reads them
 * when it subscribes. start shows the LoadingFragment first and moves delivery onto the main
 * looper. It then dismisses the dialog on a result, an error or an unsubscribe before passing the
 * outcome on. Dismissing goes through one helper that tolerates being called more than once, since
 * a single request can reach it twice.
 */
package com.meituan.passport.converter;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.meituan.passport.handler.exception.ExceptionHandler;

import rx.Observable;
import rx.Scheduler;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Runs a passport request: subscribes to its observable and hands the result to the callback, or
 * the error to the exception handler, on the main thread. Given a fragment manager, it shows a
 * progress dialog there while the request runs.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class ObservableLoader<T> {
    // Must be set before start, which subscribes to it without a null check.
    private Observable<T> observable;
    private ExceptionHandler exceptionHandler;
    // Optional; when it is null, or its state is already saved, no dialog is shown.
    private FragmentManager fragmentManager;
    private ResultCallback<T> callback;

    private ObservableLoader() {
    }

    public static ObservableLoader create() {
        return new ObservableLoader();
    }

    public ObservableLoader<T> setObservable(Observable<T> observable) {
        this.observable = observable;
        return this;
    }

    public ObservableLoader<T> setExceptionHandler(ExceptionHandler exceptionHandler) {
        this.exceptionHandler = exceptionHandler;
        return this;
    }

    public ObservableLoader<T> setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        return this;
    }

    public ObservableLoader<T> setCallback(ResultCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Sends the request; the subscription ends it early when unsubscribed.
     */
    public Subscription start() {
        final LoadingFragment loading = showLoading();
        // Built from a Handler on the main looper, so the callback and the exception handler run
        // on the UI thread whatever thread the request emits on.
        Scheduler mainThread = rx.schedulers.Schedulers.from(new Handler(Looper.getMainLooper())::post);
        // doOnUnsubscribe covers a caller that unsubscribes the returned Subscription before any
        // answer, so the dialog does not outlive a cancelled request.
        return observable.observeOn(mainThread).doOnUnsubscribe(new Action0() {
            @Override
            public void call() {
                dismiss(loading);
            }
        }).subscribe(new Action1<T>() {
            @Override
            public void call(T result) {
                // Runs for each item emitted. For a request answering once, the unsubscribe that
                // follows completion calls dismiss again, and the helper's check skips it.
                dismiss(loading);
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable error) {
                dismiss(loading);
                // Without a handler the error is dropped once the dialog closes.
                if (exceptionHandler != null) {
                    exceptionHandler.handle(error);
                }
            }
        });
    }

    private LoadingFragment showLoading() {
        // show commits a fragment transaction, which throws after onSaveInstanceState, so a saved
        // state means running without a dialog.
        if (fragmentManager == null || fragmentManager.isStateSaved()) {
            return null;
        }
        LoadingFragment loading = new LoadingFragment();
        loading.show(fragmentManager, "passport_loading");
        return loading;
    }

    private static void dismiss(LoadingFragment loading) {
        // getFragmentManager is null when the fragment was never added or has already been
        // removed, so a repeated or late dismiss does nothing.
        if (loading != null && loading.getFragmentManager() != null) {
            // Allowing state loss lets the dismiss go through even when the answer arrives after
            // the screen saved its state.
            loading.dismissAllowingStateLoss();
        }
    }

    /**
     * The progress dialog of a running request; only the request ends it.
     */
    public static class LoadingFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Set on the fragment, which carries it to the dialog, so back presses and outside
            // taps leave the progress dialog up.
            setCancelable(false);
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setIndeterminate(true);
            return dialog;
        }
    }
}
