/*
 * Lets a passport step be bound to its hosting Activity and given the listener that receives its
 * results.
 */
package com.zallerex.mobikeapp.passport;

import android.app.Activity;

public interface PassportStepListener {
    void attachActivity(Activity activity);

    void setResultListener(PassportResultListener resultListener);
}
