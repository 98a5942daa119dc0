/*
 * Builds a non-cancelable alert dialog with a message and two buttons, each of which calls its
 * View listener with the dialog's button view. The texts are kept both in fields and in the
 * arguments, so they can be read again after re-creation, while the listeners live only in fields.
 */
package com.meituan.android.yoda.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * A page's error that the user may retry: the message with a button that gives up and one that
 * tries again; each hands its button to the page's listener.
 */
public class InfoErrorDialogFragment extends DialogFragment {

    private String message;
    private String negativeText;
    private String positiveText;
    private View.OnClickListener negativeListener;
    private View.OnClickListener positiveListener;

    public static InfoErrorDialogFragment newInstance(String message, String negativeText,
            View.OnClickListener negativeListener, String positiveText, View.OnClickListener positiveListener) {
        InfoErrorDialogFragment fragment = new InfoErrorDialogFragment();
        fragment.message = message;
        fragment.negativeText = negativeText;
        fragment.negativeListener = negativeListener;
        fragment.positiveText = positiveText;
        fragment.positiveListener = positiveListener;
        Bundle args = new Bundle();
        args.putString("message", message);
        args.putString("negativeText", negativeText);
        args.putString("positiveText", positiveText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and outside touches don't close the dialog, so the user has to pick a
        // button.
        setCancelable(false);
        Bundle args = getArguments();
        // The arguments overwrite the fields with the same texts. After the framework re-creates
        // the fragment, only the arguments remain and both listeners are null.
        if (args != null) {
            message = args.getString("message");
            negativeText = args.getString("negativeText");
            positiveText = args.getString("positiveText");
        }
        return new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setNegativeButton(negativeText, (dialog, which) -> notify(negativeListener, dialog, which))
                .setPositiveButton(positiveText, (dialog, which) -> notify(positiveListener, dialog, which))
                .create();
    }

    private static void notify(View.OnClickListener listener, DialogInterface dialog, int which) {
        if (listener != null) {
            // A dialog button reports a DialogInterface and an index, so the button view is looked
            // up from the AlertDialog and the listener gets a View as it would for a normal click.
            // With a null listener, the button only closes the dialog.
            listener.onClick(((AlertDialog) dialog).getButton(which));
        }
    }
}
