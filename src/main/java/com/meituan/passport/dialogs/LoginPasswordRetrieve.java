/*
 * Forgot-password dialog with three buttons stacked in a VerticalButtonDialog: switch to dynamic
 * login, retrieve the password, or cancel. The first two call the matching RetrieveListener method
 * when a listener is set, and all three then dismiss with state loss allowed. The listener is a
 * plain field set through the chainable setListener, so it is not restored when the system
 * recreates the fragment.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.meituan.passport.R;
import com.meituan.passport.view.VerticalButtonDialog;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class LoginPasswordRetrieve extends DialogFragment {
    private RetrieveListener listener;

    public LoginPasswordRetrieve setListener(RetrieveListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        configureDialog(builder);
        builder.create();
        return builder.create();
    }

    /**
     * Sets the title and uses a VerticalButtonDialog view as the content; subclasses may override
     * this to change the content.
     */
    protected void configureDialog(AlertDialog.Builder builder) {
        builder.setTitle(R.string.passport_forget_password_tip);
        VerticalButtonDialog verticalButtonDialog = new VerticalButtonDialog(getContext());
        verticalButtonDialog
                .setMessage(R.string.passport_recommend_dynamic_login_tip)
                .addButton(R.string.passport_dynamic_login_recommend, this::onDynamicLoginClicked)
                .addButton(R.string.passport_retrieve_password, this::onRetrievePasswordClicked)
                .addButton(R.string.passport_cancel, this::onCancelClicked);
        builder.setView(verticalButtonDialog);

    }

    void onDynamicLoginClicked(View view) {
        if (this.listener != null) {
            this.listener.onDynamicLogin();
        }
        this.dismissAllowingStateLoss();
    }

    void onRetrievePasswordClicked(View view) {
        if (this.listener != null) {
            this.listener.onRetrievePassword();
        }
        this.dismissAllowingStateLoss();
    }

    /**
     * Cancel only closes the dialog, and the listener is not told.
     */
    void onCancelClicked(View view) {
        this.dismissAllowingStateLoss();
    }

    /**
     * If the normal show throws, for example after state is saved, the dialog is added with a
     * state-loss commit instead.
     */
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

    /**
     * Callbacks for the two actions; cancel has no callback.
     */
    public interface RetrieveListener {
        void onDynamicLogin();

        void onRetrievePassword();
    }
}
