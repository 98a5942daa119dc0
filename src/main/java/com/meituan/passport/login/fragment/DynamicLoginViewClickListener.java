/*
 * Adapts View.OnClickListener to DynamicAccountLoginFragment. The listener from create keeps the
 * fragment and hands each clicked view straight to its onViewClick method.
 */
package com.meituan.passport.login.fragment;

import android.view.View;

final class DynamicLoginViewClickListener implements View.OnClickListener {
    private final DynamicAccountLoginFragment fragment;

    private DynamicLoginViewClickListener(DynamicAccountLoginFragment fragment){
        this.fragment = fragment;
    }

    public static View.OnClickListener create(DynamicAccountLoginFragment fragment) {
        return new DynamicLoginViewClickListener(fragment);
    }

    @Override
    public void onClick(View view){
        fragment.onViewClick(view);
    }
}
