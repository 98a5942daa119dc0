/*
 * Shows an alert chosen by the "code" argument and exposes the user's choice as an Observable.
 * onResultSelected pushes the code into a PublishSubject and completes it, while onDialogAborted
 * and onCancel fail it with UserUnlockAbortedException. unlockResult flat-maps each code through
 * UserLockDialogFragmentFunc, and handleResultCode turns a code into the next step: the unlock
 * fragment for 403, the login screen for 401, the service phone otherwise. Callers must subscribe
 * through getUnlockResult before the user acts, because a PublishSubject does not replay.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.meituan.passport.R;
import com.meituan.passport.UserCenter;
import com.meituan.passport.UserUnlockFragment;
import com.meituan.passport.utils.Analytics;
import com.meituan.passport.utils.ToastUtils;

import java.util.HashMap;

import rx.Observable;

public class UserLockDialogFragment extends DialogFragment {
    private final rx.subjects.PublishSubject<Integer> subject = rx.subjects.PublishSubject.create();

    /**
     * Built once per fragment, so every subscriber shares one stream; an error or completion of
     * the subject passes straight through flatMap.
     */
    private final Observable<String> unlockResult = subject.flatMap(UserLockDialogFragmentFunc.create(this));

    Observable handleResultCode(final Integer result) {
        switch (result) {
            case 403:
                // A 403 without a username cannot start the unlock flow, so it fails with the
                // message argument instead.
                if (TextUtils.isEmpty(getArguments().getString("username"))) {
                    return Observable.error(new UserUnlockAbortedException(getArguments().getString("message")));
                }

                UserUnlockFragment fragment = new UserUnlockFragment();
                // The unlock fragment gets a copy of all arguments, and its getUnlockResult
                // becomes this stream's continuation.
                fragment.setArguments(new Bundle(getArguments()));
                getActivity().getSupportFragmentManager().beginTransaction().add(fragment, "unlock").commitAllowingStateLoss();
                return fragment.getUnlockResult();
            case 401:
                // The intent is limited to this app's package and starts only if an activity
                // resolves it; either way the stream completes empty, so subscribers receive no
                // value.
                Intent intent = new Intent("com.meituan.android.intent.action.login");
                intent.setPackage(getActivity().getPackageName());
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    getActivity().startActivity(intent);
                }
                return Observable.empty();
            default:
                // Any other code, for example 500, opens the service phone and then fails with the
                // message argument.
                showServicePhone();
                return Observable.error(new UserUnlockAbortedException(getArguments().getString("message")));
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final int resultCode = getArguments().getInt("code");
        final String message = getArguments().getString("message");
        DialogInterface.OnClickListener click = UserLockDialogFragmentClickListener.create(this, resultCode);
        DialogInterface.OnClickListener onClick = UserLockDialogFragmentStringClickListener.create(this, resultCode, message);

        switch (resultCode) {
            case 403:
                builder.setMessage(R.string.passport_detect_account_anomaly_locked)
                        .setPositiveButton(R.string.passport_goto_unlock, click)
                        .setNegativeButton(R.string.passport_cancel, onClick);
                break;

            case 401:
                HashMap<String, Object> map = new HashMap<>();
                map.put("code", 401);
                map.put("msg", message);
                Analytics.logView(this, "b_ishbbb3n", "c_4zobz6dy", map);
                // For 401 a view event with code and msg is logged, and the login button wraps
                // click in a delegating listener.
                builder.setMessage(getString(R.string.passport_token_invalid_please_relogin))
                        .setPositiveButton(R.string.passport_login, UserLockDialogFragmentDelegatingClickListener.create(this, click))
                        .setNegativeButton(R.string.passport_cancel, onClick);
                break;

            case 404:
                builder.setMessage(message)
                        .setNegativeButton(R.string.passport_known, onClick);
                break;

            default:
                builder.setMessage(message)
                        .setPositiveButton(R.string.passport_phone_call, click)
                        .setNegativeButton(R.string.passport_cancel, onClick);
                break;
        }


        Dialog dialog = builder.create();
        // Outside taps do not cancel, but the back key still does and reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    void onResultSelected(int code, DialogInterface dialog, int which) {
        // Emits the code once and completes; the dialog and which are not used.
        subject.onNext(code);
        subject.onCompleted();
    }

    void onDialogAborted(int code, String message, DialogInterface dialog, int which) {
        // Only 401 logs the click, but every code fails the stream with the given message.
        if (code == 401) {
            Analytics.logClick(this, "b_4v0y6glu", "c_4zobz6dy");
        }
        subject.onError(new UserUnlockAbortedException(message));
    }

    void onLoginClick(DialogInterface.OnClickListener original, DialogInterface dialog, int which) {
        // Logs the user out and logs the click before forwarding to the wrapped listener with the
        // same dialog and which.
        UserCenter.getInstance(getActivity()).logout();
        Analytics.logClick(this, "b_2s9pkzsu", "c_4zobz6dy");
        original.onClick(dialog, which);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Cancellation fails the stream with an exception that carries no message, unlike the
        // button paths.
        subject.onError(new UserUnlockAbortedException());
    }

    public Observable<String> getUnlockResult() {
        return unlockResult;
    }

    private void showServicePhone() {
        try {
            // The URI comes from a string resource, and the service-hours toast shows only after
            // the activity starts. If nothing handles the intent, ActivityNotFoundException leads
            // to a toast on the content view instead.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.passport_service_phone_uri)));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getActivity().startActivity(intent);
            Toast.makeText(getActivity(), R.string.passport_service_phone_time, Toast.LENGTH_LONG).show();
        } catch (ActivityNotFoundException e) {
            ToastUtils.makeToastWithResId(getActivity()
                            .getWindow()
                            .getDecorView()
                            .findViewById(android.R.id.content),
                    R.string.passport_device_donot_support_phone_call)
                    .show();
        }
    }

    public static class UserUnlockAbortedException extends Exception {

        public UserUnlockAbortedException(String message) {
            super(message);
        }

        public UserUnlockAbortedException() {
            super();
        }
    }
}
