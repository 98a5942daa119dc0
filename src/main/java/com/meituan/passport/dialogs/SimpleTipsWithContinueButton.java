/*
 * Shows a message dialog with a continue and a cancel button that neither the back key nor an
 * outside tap can close. SimpleTipsBuilder puts the non-empty texts into the arguments bundle and
 * hands the listeners to the fragment's setters. configureBuilder later reads the texts back,
 * falls back to the passport_continue and passport_cancel strings, and wires both buttons. A back
 * press does not close the dialog, but it is reported to the cancel listener when one is set.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.meituan.passport.R;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
@Deprecated
public class SimpleTipsWithContinueButton extends AlertDialogFragment {
    private String message;
    private String continueButtonText;
    private String cancelButtonText;
    private static SimpleTipsWithContinueButton newInstance() {
        return new SimpleTipsWithContinueButton();
    }

    /**
     * Listeners live in fields rather than in the arguments bundle, so they must be set before
     * configureBuilder runs for the buttons to receive them.
     */
    private DialogInterface.OnClickListener continueListener;
    private DialogInterface.OnClickListener cancelListener;

    public void setCancelListener(final DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void setContinueListener(final DialogInterface.OnClickListener continueListener) {
        this.continueListener = continueListener;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // With both flags off, the buttons are left to close the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    protected void configureBuilder(AlertDialog.Builder builder) {
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle.containsKey("message")) {
                message = bundle.getString("message");
            }

            if(bundle.containsKey("continueButtonText")) {
                // The default here applies only when the key exists but maps to null; a missing
                // key takes the else branch, which uses the same resource string.
                continueButtonText = bundle.getString("continueButtonText", getString(R.string.passport_continue));
            }else {
                continueButtonText = getString(R.string.passport_continue);
            }

            if(bundle.containsKey("cancelButtonText")) {
                cancelButtonText = bundle.getString("cancelButtonText", getString(R.string.passport_cancel));
            }else {
                cancelButtonText = getString(R.string.passport_cancel);
            }
        }

        // Without a message, for example when the fragment has no arguments, the builder is left
        // untouched, so no buttons and no key listener are set.
        if(TextUtils.isEmpty(message)) { return; }

        builder.setMessage(message)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Matching only ACTION_DOWN reports one back press once, not again on key
                        // up. The cancel listener receives which = 0 rather than a button
                        // constant, and returning false leaves the event unconsumed by this
                        // listener.
                        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && cancelListener != null) {
                            cancelListener.onClick(dialog,0);
                            return false;
                        }
                        return false;
                    }
                })
                .setCancelable(false)
                .setPositiveButton(continueButtonText, continueListener)
                .setNegativeButton(cancelButtonText, cancelListener);

    }

    public static class SimpleTipsBuilder {
        private String message;
        private String continueButtonText;
        private String cancelButtonText;
        private DialogInterface.OnClickListener continueListener;
        private DialogInterface.OnClickListener cancelListener;

        public static SimpleTipsBuilder builder() {
            return new SimpleTipsBuilder();
        }

        private SimpleTipsBuilder() {
        }

        public SimpleTipsBuilder setMessage(final String message) {
            this.message = message;
            return this;
        }

        public SimpleTipsBuilder setContinueButtonText(final String continueButtonText) {
            this.continueButtonText = continueButtonText;
            return this;
        }

        public SimpleTipsBuilder setContinueListener(final DialogInterface.OnClickListener continueListener) {
            this.continueListener = continueListener;
            return this;
        }

        public SimpleTipsBuilder setCancelListener(final DialogInterface.OnClickListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        /**
         * Null or empty texts stay out of the bundle, so configureBuilder falls back to the
         * default labels for them; the listeners are handed straight to the new fragment.
         */
        public SimpleTipsWithContinueButton build() {
            final SimpleTipsWithContinueButton dialog = SimpleTipsWithContinueButton.newInstance();
            Bundle bundle = new Bundle();
            if (!TextUtils.isEmpty(message)) {
                bundle.putString("message", message);
            }
            if (!TextUtils.isEmpty(continueButtonText)) {
                bundle.putString("continueButtonText", continueButtonText);
            }

            if (!TextUtils.isEmpty(cancelButtonText)) {
                bundle.putString("cancelButtonText", cancelButtonText);
            }
            dialog.setArguments(bundle);
            dialog.setContinueListener(continueListener);
            dialog.setCancelListener(cancelListener);
            return dialog;
        }
    }
}
