/*
 * Click listener bound to one VoiceFragment. It forwards each click, with the clicked View, to
 * that fragment's handleClick.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class VoiceFragmentClickListener implements View.OnClickListener {
    private final VoiceFragment voiceFragment;

    private VoiceFragmentClickListener(VoiceFragment voiceFragment) {
        this.voiceFragment = voiceFragment;
    }

    /**
     * Returns a new listener on every call, each holding a reference to the given fragment.
     */
    public static View.OnClickListener create(VoiceFragment voiceFragment) {
        return new VoiceFragmentClickListener(voiceFragment);
    }

    @Override
    public void onClick(View view) {
        voiceFragment.handleClick(view);
    }
}
