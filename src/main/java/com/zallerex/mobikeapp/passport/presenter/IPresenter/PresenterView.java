package com.zallerex.mobikeapp.passport.presenter.IPresenter;

import android.content.Context;

import java.util.Map;

/**
 * Contract between an auth presenter and the screen hosting it; the presenter drives the toast,
 * dialog, loading state and result delivery through it.
 */
public interface PresenterView {

    /**
     * show text information
     */
    void showToast(String msg);

    /**
     * dismiss dialog
     */
    void dismissDialog();

    /**
     * after presenter pull up params, if it's ok, deliver params to view
     */
    void onAuthResult(Map<String, String> result);

    /**
     * ui
     * Wait for policy authentication result, set progressbar visible
     */
    void setLoading(boolean state);

    /**
     * which activity is authenticating
     */
    Context getContext();
}
