/*
 * Confirms a voice code request for the "mobile" argument. onCreateDialog reads mobile, content
 * and forget_password from the arguments, picks the title and the negative label from
 * forget_password, and wires the positive button to a listener built around this fragment.
 * onVoiceCallClick then asks the callback for a voice code.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.meituan.passport.R;

import java.lang.ref.WeakReference;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class VoiceConfirmDialogFragment extends DialogFragment {
    WeakReference<FragmentActivity> activityRef;
    VoiceCodeCallback callback;
    DialogInterface.OnClickListener cancelListener;
    String mobile;

    boolean forgetPassword;

    public void setCallback(VoiceCodeCallback callback) {
        this.callback = callback;
    }

    public void setCancelListener(DialogInterface.OnClickListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    /**
     * If super.show throws, for example after the host saved its state, the fragment is added with
     * commitAllowingStateLoss instead.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Exception e) {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getArguments() must be non-null here. Each key is read only when present, so a missing
        // forget_password keeps false.
        activityRef = new WeakReference<>(getActivity());
        if (getArguments().containsKey("mobile")) {
            mobile = getArguments().getString("mobile");
        }

        String info = null;
        if (getArguments().containsKey("content")) {
            info = getArguments().getString("content");
        }
        if (getArguments().containsKey("forget_password")) {
            forgetPassword = getArguments().getBoolean("forget_password", false);
        }

        // With an empty or missing mobile the fragment requests its own dismissal; the builder
        // below still runs.
        if (TextUtils.isEmpty(mobile)) {
            dismissAllowingStateLoss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (forgetPassword)
            builder.setTitle(R.string.passport_account_voice_code);
        else
            builder.setTitle(R.string.passport_account_tip);

        // The negative button takes cancelListener as it is at creation time, so it must be set
        // before showing; a null listener leaves that button only closing the dialog.
        builder
                .setMessage(info)
                .setPositiveButton(R.string.passport_voice_call_phone_now, VoiceConfirmDialogClickListener.create(this))
                .setNegativeButton(forgetPassword ? R.string.passport_unbind_not_used : R.string.passport_cancel, cancelListener);
        return builder.create();
    }

    void onVoiceCallClick(DialogInterface dialog, int which) {
        if (callback != null) {
            // Passes an empty token; nothing happens when no callback is set.
            callback.onVoiceCodeRequested("");
        }
    }

    public interface VoiceCodeCallback {
        void onVoiceCodeRequested(String token);
    }
}
