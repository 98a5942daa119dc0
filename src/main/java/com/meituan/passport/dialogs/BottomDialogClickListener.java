/*
 * Forwards every click on the view it is attached to to the given BottomDialogFragment's
 * onBackgroundClicked, passing the clicked view along; instances are built only through the static
 * create factory.
 */
package com.meituan.passport.dialogs;

import android.view.View;

/*package*/ final class BottomDialogClickListener implements View.OnClickListener {
    private final BottomDialogFragment fragment;

    private BottomDialogClickListener(final BottomDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final BottomDialogFragment fragment) {
        return new BottomDialogClickListener(fragment);
    }

    @Override
    public void onClick(final View v) {
        fragment.onBackgroundClicked(v);
    }
}
