/*
 * Forwards each click, passing the clicked view, to onSecondaryButtonClick of the captured
 * PrivicyPolicyDialog, which decides what it does.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class PrivicyPolicyClickListenerB implements View.OnClickListener {
    private final PrivicyPolicyDialog dialog;

    private PrivicyPolicyClickListenerB(PrivicyPolicyDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The constructor is private, so every instance is made here, one per call.
     */
    public static View.OnClickListener create(PrivicyPolicyDialog dialog) {
        return new PrivicyPolicyClickListenerB(dialog);
    }

    @Override
    public void onClick(View view) {
        this.dialog.onSecondaryButtonClick(view);
    }
}
