/*
 * Turns a MobileIndexFragment into a ClickAction. The instance from create keeps the fragment and
 * routes each onClick view to the fragment's onClickAction, leaving all handling to the fragment.
 */
package com.meituan.passport.login.fragment;

import android.view.View;

import com.meituan.passport.clickaction.ClickAction;

final class MobileIndexClickActionListener implements ClickAction {
    private final MobileIndexFragment fragment;

    private MobileIndexClickActionListener(MobileIndexFragment fragment){
        this.fragment = fragment;
    }

    public static ClickAction create(MobileIndexFragment fragment) {
        return new MobileIndexClickActionListener(fragment);
    }

    @Override
    public void onClick(View view){
        fragment.onClickAction(view);
    }
}
