/*
 * Wraps MobileIndexFragment as a View.OnClickListener whose onClick forwards the clicked view to
 * the fragment's handleClick. The constructor is private, so create is the only way to build one.
 */
package com.meituan.passport.login.fragment;

import android.view.View;

final class MobileIndexClickListener implements View.OnClickListener {
    private final MobileIndexFragment fragment;

    private MobileIndexClickListener(MobileIndexFragment fragment){
        this.fragment = fragment;
    }

    public static View.OnClickListener create(MobileIndexFragment fragment) {
        return new MobileIndexClickListener(fragment);
    }

    @Override
    public void onClick(View view){
        fragment.handleClick(view);
    }
}
