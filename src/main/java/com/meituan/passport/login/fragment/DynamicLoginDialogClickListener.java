/*
 * Adapts the Android dialog click interface to DynamicAccountLoginFragment. The instance built by
 * create holds one fragment, and each dialog click goes unchanged, with its dialog and button
 * index, to the fragment's onDialogClick.
 */
package com.meituan.passport.login.fragment;

import android.content.DialogInterface;

final class DynamicLoginDialogClickListener implements DialogInterface.OnClickListener {
    private final DynamicAccountLoginFragment fragment;

    private DynamicLoginDialogClickListener(DynamicAccountLoginFragment fragment){
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(DynamicAccountLoginFragment fragment) {
        return new DynamicLoginDialogClickListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i){
        fragment.onDialogClick(dialogInterface, i);
    }
}
