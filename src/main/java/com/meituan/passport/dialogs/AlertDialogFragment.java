/*
 * Base for simple alert dialogs: onCreateDialog builds an AlertDialog with a fixed tip title and
 * lets a subclass add the message and buttons through configureBuilder. show falls back to a
 * state-loss commit when the normal show throws, so showing after the host's state is saved does
 * not crash.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.meituan.passport.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
abstract public class AlertDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.passport_tip);
        configureBuilder(builder);
        return builder.create();
    }

    /**
     * Called on each dialog creation after the title is set, so a subclass may still replace the
     * title.
     */
    abstract protected void configureBuilder(AlertDialog.Builder builder);

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }

    public static class SimpleTipsWithKnownButton extends AlertDialogFragment {
        @Override
        protected void configureBuilder(AlertDialog.Builder builder) {
            // The message comes from the "message" argument and is empty when there are no
            // arguments. The negative button has no listener, so it only closes the dialog.
            builder.setMessage(getArguments() == null ? "" : getArguments().getString("message")).setNegativeButton(R.string.passport_known, null);
        }
    }
}
