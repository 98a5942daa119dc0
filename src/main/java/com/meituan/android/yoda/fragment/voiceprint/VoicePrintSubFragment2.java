/*
 * Recording screen of the voiceprint flow. When its view is created, it asks the parent
 * VoicePrintVerifyFragment for a prompt and shows the decoded image as the caption; tapping the
 * caption fetches it again. As the VoicePrintView listener, it fades the tips out and in and
 * animates the caption as recording starts and stops. It shows messages for recordings that are
 * too long or too short, and sends a finished file to the parent's verify together with a
 * VoicePrintVerifyCallback.
 */
package com.meituan.android.yoda.fragment.voiceprint;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.fragment.VoicePrintVerifyFragment;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.ImageUtils;
import com.meituan.android.yoda.widget.view.BaseImageView;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.VoicePrintView;

import java.io.File;
import java.util.Map;

public class VoicePrintSubFragment2 extends Fragment implements View.OnClickListener, VoicePrintView.IVoiceRecordListener, VoicePrintView.VoiceDataCallback {

    private View rootView;
    private BaseImageView captionImage;
    private View tipsView;

    private VoicePrintView voicePrintView;

    private BaseTextView errorTips;

    /**
     * Set in onAttach from the parent fragment; fetchVoicePrompt does nothing while it is null.
     */
    VoicePrintVerifyFragment verifyFragment;

    private String param1;
    private String param2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // VoicePrintSubFragment1 creates this fragment with new and no arguments, so on that path
        // both params stay null.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_voice_print_sub_fragment2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.rootView = view;
        captionImage = view.findViewById(R.id.caption_img);
        errorTips = view.findViewById(R.id.error_tips);
        captionImage.setOnClickListener(this);

        voicePrintView = view.findViewById(R.id.voice_print);
        // This fragment registers as both the record listener and the data callback before the
        // first prompt fetch starts.
        voicePrintView.setIVoiceRecordListener(this);
        voicePrintView.setVoiceDataCallback(this);
        tipsView = view.findViewById(R.id.tips);

        fetchVoicePrompt();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        verifyFragment = (VoicePrintVerifyFragment) getParentFragment();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.caption_img) {
            fetchVoicePrompt();
        }
    }

    final void fetchVoicePrompt() {
        if (verifyFragment == null) {
            return;
        }
        // Progress is shown before the request, and both the success and error callbacks hide it
        // again.
        verifyFragment.showProgress();
        verifyFragment.requestInfo(null, new ResultCallback<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, YodaResult data) {
                verifyFragment.hideProgress();
                // The caption comes from data.data["prompt"]["voicetext"], a Base64 image string
                // decoded into a bitmap. When data.data is null, the error tip is shown with
                // whatever text it already has.
                if (data.data != null) {
                    Map prompt = (Map) data.data.get("prompt");
                    String voicetext = (String) prompt.get("voicetext");
                    captionImage.setImageBitmap(ImageUtils.decodeBase64(voicetext));
                    errorTips.setVisibility(View.INVISIBLE);
                } else {
                    errorTips.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(String requestCode, Error error) {
                verifyFragment.hideProgress();
                errorTips.setVisibility(View.VISIBLE);
                // The server's error message replaces the tip text, so a later null-data success
                // shows this message again.
                errorTips.setText(error.message);
            }
        });
    }

    @Override
    public void transitionToRecording() {
        Animation alphaAnim = AnimationUtils.loadAnimation(getContext(), R.anim.tips_faded_out_anim);
        tipsView.startAnimation(alphaAnim);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // A view animation does not change the view's real visibility, so the tips are
                // hidden explicitly once the fade-out ends.
                tipsView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The caption's property animator is loaded from XML and bound to the caption image before
        // it starts; transitionToIdle plays the matching "out" animator.
        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.caption_transca_in_animator);
        animator.setTarget(captionImage);
        animator.start();
    }

    @Override
    public void transitionToIdle() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.tips_faded_in_anim);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Makes the tips visible again when the fade-in finishes, undoing the INVISIBLE
                // set in transitionToRecording.
                tipsView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tipsView.startAnimation(animation);

        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.caption_transca_out_animator);
        animator.setTarget(captionImage);
        animator.start();
    }

    @Override
    public void onRecordTimeout() {
        // Called when recording runs past VoicePrintView's limit; this screen only shows a
        // message.
        DisplayUtils.showMessage(getActivity(), DisplayUtils.getString(R.string.yoda_voice_verify_record_over_time));
    }

    @Override
    public void onRecordTooShort() {
        // Recording was too short to use; a message is shown and nothing is sent.
        DisplayUtils.showMessage(getActivity(), DisplayUtils.getString(R.string.yoda_voice_verify_record_short_time));
    }

    @Override
    public void onRecordFinished(final File file) {
        if (file != null) {
            try {
                verifyFragment.showProgress();
                // The file goes to the parent with an empty string as the second argument. The
                // callback holds this fragment, and on error it can post a VoicePrintErrorRunnable
                // to call startNextAction after a delay.
                verifyFragment.verify(file, "", new VoicePrintVerifyCallback(this));
            } catch (Exception e) {
            }
        }
    }
}
