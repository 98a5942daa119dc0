/*
 * Click listener bound to one VoicePrintVerifyFragment. Each click hands that fragment and the
 * clicked View to the static VoicePrintVerifyFragment.access$3400.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class VoicePrintVerifyClickListener implements View.OnClickListener {
    private final VoicePrintVerifyFragment voicePrintVerifyFragment;

    private VoicePrintVerifyClickListener(VoicePrintVerifyFragment voicePrintVerifyFragment) {
        this.voicePrintVerifyFragment = voicePrintVerifyFragment;
    }

    public static View.OnClickListener create(VoicePrintVerifyFragment voicePrintVerifyFragment) {
        return new VoicePrintVerifyClickListener(voicePrintVerifyFragment);
    }

    @Override
    public void onClick(View view) {
        // The target is a static method rather than an instance method, so the stored fragment
        // must be passed in explicitly.
        VoicePrintVerifyFragment.access$3400(voicePrintVerifyFragment, view);
    }
}
