/*
 * Forwards a dialog button click, with the dialog and the clicked button index, to
 * onVoiceCallClick of the captured fragment.
 */
package com.meituan.passport.dialogs;

import android.content.DialogInterface;

final class VoiceConfirmDialogClickListener implements DialogInterface.OnClickListener {
    private final VoiceConfirmDialogFragment fragment;

    private VoiceConfirmDialogClickListener(VoiceConfirmDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnClickListener create(VoiceConfirmDialogFragment fragment) {
        return new VoiceConfirmDialogClickListener(fragment);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The same handler gets the index for whichever button this listener is set on, so the
        // fragment must check it if that matters.
        this.fragment.onVoiceCallClick(dialogInterface, i);
    }
}
