/*
 * Lifecycle contract for an authorization presenter that attaches a Context, starts authorization,
 * forwards activity results and releases.
 */
package com.zallerex.mobikeapp.passport.presenter.auth;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

public interface AuthPresenter {

    /**
     * 拉起授权
     */
    void start();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void attach(@NonNull Context context);

    void release();
}
