/*
 * Pairs a setup step that receives an Android Context with a matching teardown step.
 */
package com.baidu.middleware.core.adapter;

import android.content.Context;

public interface IMidInitializer {

    void initialize(Context context);

    void unInitialize();
}
