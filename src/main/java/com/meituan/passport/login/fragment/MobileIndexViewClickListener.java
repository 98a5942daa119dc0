/*
 * Adapts View.OnClickListener to MobileIndexFragment. The listener from create keeps the fragment
 * and passes each clicked view to onViewClick, which is a different entry point from the
 * handleClick used by MobileIndexClickListener.
 */
package com.meituan.passport.login.fragment;

import android.view.View;

final class MobileIndexViewClickListener implements View.OnClickListener {
    private final MobileIndexFragment fragment;

    private MobileIndexViewClickListener(MobileIndexFragment fragment){
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MobileIndexFragment fragment) {
        return new MobileIndexViewClickListener(fragment);
    }

    @Override
    public void onClick(View view){
        fragment.onViewClick(view);
    }
}
