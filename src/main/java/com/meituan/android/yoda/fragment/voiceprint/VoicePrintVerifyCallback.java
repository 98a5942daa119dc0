/*
 * Receives the outcome of the second voiceprint step's verification and passes it on to the host
 * page. Every branch first hides the host's progress, then gives the answer to the host's
 * actionCallback if there is one. Errors take one of three routes: those the host handles fetch a
 * new prompt, non-terminal ones with their own request code open the next verification after a
 * delay, and terminal ones go to the listener. startNextAction caches a result under the error's
 * request code before it launches the next page.
 */
package com.meituan.android.yoda.fragment.voiceprint;

import android.os.Bundle;
import android.os.Handler;

import com.meituan.android.yoda.action.YodaActionFactory;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ConfigChecker;
import com.meituan.android.yoda.config.launch.LaunchConfig;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.data.ResultHolder;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.retrofit.Error;

import java.util.HashMap;

/**
 * Verification callback: hides the progress indicator on every outcome and forwards results to the
 * parent's responseListener when one is set.
 */
class VoicePrintVerifyCallback implements ActionCallback {

    /**
     * The step this callback serves; all access to the host goes through its verifyFragment.
     */
    final VoicePrintSubFragment2 fragment;

    VoicePrintVerifyCallback(VoicePrintSubFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNextVerify(String requestCode, int errorCode, Bundle data) {
        fragment.verifyFragment.hideProgress();
        if (fragment.verifyFragment.actionCallback != null) {
            fragment.verifyFragment.actionCallback.onNextVerify(requestCode, errorCode, data);
        }
    }

    @Override
    public void onReset(String requestCode, int errorCode, Bundle data) {
        fragment.verifyFragment.hideProgress();
        if (fragment.verifyFragment.actionCallback != null) {
            fragment.verifyFragment.actionCallback.onReset(requestCode, errorCode, data);
        }
    }

    @Override
    public void onYodaResponse(String requestCode, String response) {
        fragment.verifyFragment.hideProgress();
        if (fragment.verifyFragment.actionCallback != null) {
            fragment.verifyFragment.actionCallback.onYodaResponse(requestCode, response);
        }
    }

    @Override
    public void onCancel(String requestCode) {
        // A cancel only hides the progress, and the listener is not told.
        fragment.verifyFragment.hideProgress();
    }

    @Override
    public void onError(String requestCode, Error error) {
        fragment.verifyFragment.hideProgress();
        boolean handled = fragment.verifyFragment.handleError(requestCode, error);
        // When the parent handled the error, a new prompt is fetched so the user can try again.
        if (handled) {
            fragment.fetchVoicePrompt();
        } else {
            // A non-final error carrying its own requestCode starts the next action after 300 ms;
            // one without a requestCode is dropped silently.
            if (!ConfigChecker.isTerminalCode(error.code)) {
                if (error.requestCode != null) {
                    // A new Handler is bound to the calling thread's Looper, so the delayed
                    // runnable, built from this callback and the error, runs on that thread.
                    new Handler().postDelayed(VoicePrintErrorRunnable.create(this, error), 300L);
                }
            } else {
                if (fragment.verifyFragment.actionCallback != null) {
                    fragment.verifyFragment.actionCallback.onError(requestCode, error);
                }
            }
        }
    }

    final void startNextAction(Error error) {
        // Skipped when the parent is finishing, so no new verification screen opens over a closing
        // one.
        if (!fragment.verifyFragment.isFinishing()) {
            // The result built here has status 1 and only an "action" entry in its data.
            YodaResult yodaResult = new YodaResult();
            yodaResult.status = 1;
            yodaResult.data = new HashMap<>();
            // The cached result carries the current action under the error's requestCode, so the
            // launched flow can find it by that key.
            yodaResult.data.put("action", fragment.verifyFragment.getAction());

            ResultHolder holder = new ResultHolder();
            holder.result = yodaResult;
            // The entry is cached before show is called, so it already exists when the next page
            // opens.
            DataCache.put(error.requestCode, holder);

            // Factory code 71 selects the fragment type launched as the next verification step.
            YodaActionFactory.createFragment(71).show(LaunchConfig.getInstance().getMode(), fragment.verifyFragment.getRequestCode(), error.requestCode, fragment.getActivity(),
                    -1, fragment.verifyFragment.actionCallback, fragment.verifyFragment.eventListener);
        }
    }
}
