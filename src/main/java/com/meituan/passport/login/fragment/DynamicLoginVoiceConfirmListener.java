/*
 * Bridges the voice-code callback of VoiceConfirmDialogFragment to DynamicAccountLoginFragment.
 * create binds a fragment, and each text delivered through onVoiceCode goes unchanged to the
 * fragment's onVoiceConfirm, which decides what to do with it.
 */
package com.meituan.passport.login.fragment;

import com.meituan.passport.dialogs.VoiceConfirmDialogFragment;

final class DynamicLoginVoiceConfirmListener implements VoiceConfirmDialogFragment.VoiceCodeCallback {
    private final DynamicAccountLoginFragment fragment;

    private DynamicLoginVoiceConfirmListener(DynamicAccountLoginFragment fragment){
        this.fragment = fragment;
    }

    public static VoiceConfirmDialogFragment.VoiceCodeCallback create(DynamicAccountLoginFragment fragment) {
        return new DynamicLoginVoiceConfirmListener(fragment);
    }

    @Override
    public void onVoiceCode(String text){
        fragment.onVoiceConfirm(text);
    }
}
