/*
 * Generic view contract: it supplies a Context, receives string parameters, toggles loading, and
 * gets success or failure results of type T.
 */
package com.zallerex.mobikeapp.pay.presenter.IPresenter;

import android.content.Context;

import java.util.Map;

public interface PresenterView<T> {
    Context getContext();

    void onParams(Map<String, String> map);

    void showLoading();

    void hideLoading();

    void onSuccess(T t);

    void onFailure(T t);
}
