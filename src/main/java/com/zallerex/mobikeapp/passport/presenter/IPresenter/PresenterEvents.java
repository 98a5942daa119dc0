/*
 * Presenter contract that initialises, builds request parameters for an auth type, and receives
 * activity results.
 */
package com.zallerex.mobikeapp.passport.presenter.IPresenter;

import android.content.Intent;

import java.util.Map;

public interface PresenterEvents {
    void init(); // init presenter

    Map<String, String> getRequestParams(int authType);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
