/*
 * RxJava Action that, each time it runs, calls submitText on the PayView it captured at creation.
 */
package com.zallerex.mobikeapp.pay.presenter;

import com.zallerex.mobikeapp.pay.presenter.IPresenter.PayView;

final class PresenterRunnable implements io.reactivex.functions.Action {
    private final PayView view;

    private PresenterRunnable(final PayView view) {
        this.view = view;
    }

    /**
     * Static factory over the private constructor, returning the Action typed as the interface.
     */
    static io.reactivex.functions.Action create(final PayView view) {
        return new PresenterRunnable(view);
    }

    @Override
    public void run() {
        // The view is stored without a null check, so a null view only fails here, when the Action
        // runs.
        view.submitText();

    }
}
