/*
 * Hosts the two voiceprint steps in a child container and lends them BaseFragment services through
 * public wrappers: progress display, page data or requests, uploading the recording, error
 * handling and the finishing state. The FragmentSwitcher is made for each view and drives both the
 * step stack and the back key, and release drops it.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.fragment.voiceprint.VoicePrintSubFragment1;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.EventCallback;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.FragmentSwitcher;
import com.meituan.android.yoda.util.KeyboardUtils;

import java.io.File;
import java.util.HashMap;

/**
 * The voiceprint verification (type 106): hosts its two steps, the start screen and the
 * recording screen, which switch in its container; the steps use its request code, its loading
 * indicator, its requests (the prompt to read out, the recording as the answer) and its listener.
 */
public class VoicePrintVerifyFragment extends BaseFragment {

    public FragmentSwitcher fragmentSwitcher;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_voice_print, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The switcher works on the child fragment manager, so the steps live with this fragment
        // and are restored with it.
        fragmentSwitcher = new FragmentSwitcher(getChildFragmentManager(), R.id.yoda_voice_print_container);
        // Only a fresh start adds the first step. After recreation the child manager has already
        // restored the step that was showing, and adding again would stack a second one.
        if (savedInstanceState == null) {
            fragmentSwitcher.addFragment(VoicePrintSubFragment1.newInstance(null, null), "voice_fragment1");
        }
    }

    public void showProgress() {
        showLoading();
    }

    public void hideProgress() {
        hideLoading();
    }

    /** The page data (params null), else the request the params make. */
    public void requestInfo(HashMap<String, String> params, ResultCallback<YodaResult> callback) {
        // Null params ask for the page data through loadData, while any map, even an empty one,
        // makes a request.
        if (params == null) {
            loadData(callback);
        } else {
            sendRequest(params, callback);
        }
    }

    /** Sends the recording as the answer. */
    public void verify(File file, String callBack, ActionCallback callback) {
        // The file is sent under its own name with no extra fields. The step's callBack string and
        // listener are passed straight to the upload.
        NetworkHelper.getInstance().uploadFile(getClass().getSimpleName(), getType(), requestCode, requestCode,
                callBack, file, file.getName(), new HashMap<>(), callback);
    }

    /** True when the error ended the flow (the listener has it); else it is shown. */
    public boolean handleError(String code, Error error) {
        return handleError(code, error, true);
    }

    public boolean isFinishing() {
        return isInactive();
    }

    /** A step's "choose another type" link, which first runs the step's own event. */
    public void initChooseOtherType(View root, int id, String bid, EventCallback callback) {
        // The step's EventCallback runs as the click action of the bound view.
        bindClick(root, id, bid, callback::onEvent);
    }

    /** The back key goes back from the recording step to the start step first. */
    @Override
    public boolean onBackPressed() {
        // Returns false, leaving the back key to its default, when the switcher is gone after
        // release or popFragment pops nothing.
        return fragmentSwitcher != null && fragmentSwitcher.popFragment();
    }

    @Override
    int getType() {
        return 106;
    }

    @Override
    String getPageId() {
        return "c_voiceprint";
    }

    @Override
    void release() {
        // With the switcher gone, onBackPressed returns false from then on.
        fragmentSwitcher = null;
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    protected void onShown(boolean showKeyboard) {
        // The page takes no input: a keyboard left open by the page before closes.
        KeyboardUtils.hideKeyboard(getView());
    }
}
