/*
 * Forwards each click, passing the clicked view, to onPrimaryButtonClick of the captured
 * PrivicyPolicyDialog, which decides what it does.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class PrivicyPolicyClickListenerA implements View.OnClickListener {
    private final PrivicyPolicyDialog dialog;

    private PrivicyPolicyClickListenerA(PrivicyPolicyDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The constructor is private, so every instance is made here, one per call.
     */
    public static View.OnClickListener create(PrivicyPolicyDialog dialog) {
        return new PrivicyPolicyClickListenerA(dialog);
    }

    @Override
    public void onClick(View view) {
        this.dialog.onPrimaryButtonClick(view);
    }
}
