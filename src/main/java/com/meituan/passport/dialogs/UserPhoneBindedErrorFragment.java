/*
 * Asks how to handle a phone number already bound elsewhere and reports the answer as an
 * Observable. show adds the fragment with a state-loss commit and returns its subject.
 * onAlreadyRegisteredClick emits 1, onNeverRegisterClick emits 2 and onAnotherPhoneClick
 * completes, each then dismissing.
 */
package com.meituan.passport.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.RestrictTo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.meituan.passport.R;
import com.meituan.passport.view.VerticalButtonDialog;

import rx.Observable;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class UserPhoneBindedErrorFragment extends DialogFragment {
    private final rx.subjects.PublishSubject<Integer> resultSubject = rx.subjects.PublishSubject.create();

    private static String messageArgKey = "message";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.passport_bind_already_binded_by_others);
        VerticalButtonDialog vbd = new VerticalButtonDialog(getContext());

        // With no arguments the message is empty; otherwise it is the stored message, possibly
        // null.
        vbd.setMessage(getArguments() == null ? "" : getArguments().getString(messageArgKey));
        // Buttons appear in this order, each with a listener built around this fragment.
        vbd.addButton(R.string.passport_bind_already_registered, UserPhoneBindedErrorClickListenerB.create(this))
                .addButton(R.string.passport_bind_never_register, UserPhoneBindedErrorClickListenerC.create(this))
                .addButton(R.string.passport_bind_another_phone, UserPhoneBindedErrorClickListenerA.create(this));
        builder.setView(vbd);
        return builder.create();
    }

    void onNeverRegisterClick(View v) {
        // The subject is not completed after a value, so the stream stays open after 1 or 2.
        resultSubject.onNext(2);
        dismiss();
    }

    void onAlreadyRegisteredClick(View v) {
        resultSubject.onNext(1);
        dismiss();
    }

    void onAnotherPhoneClick(View v) {
        resultSubject.onCompleted();
        dismiss();
    }

    public static Observable<Integer> show(String message, FragmentActivity activity) {
        UserPhoneBindedErrorFragment fragment = new UserPhoneBindedErrorFragment();
        Bundle arguments = new Bundle();
        arguments.putString(messageArgKey, message);
        fragment.setArguments(arguments);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "binded").commitAllowingStateLoss();
        // The transaction runs later, so the caller can subscribe to the returned subject before
        // any button can be pressed.
        return fragment.resultSubject;
    }
}
