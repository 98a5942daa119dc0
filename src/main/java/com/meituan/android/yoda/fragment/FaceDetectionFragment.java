/*
 * Guide page for the face check. On view creation it binds the start button and the other-type
 * link, then schedules refresh, which shows loading, fetches the page data and stores it in the
 * cached holder. A click on the start button reaches handleClick, which disables the button and
 * replaces this fragment in its container with a detection page that carries the same arguments
 * and listeners. onShown enables the button again, so a guide shown again can be used again.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.data.ResultHolder;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.KeyboardUtils;

/**
 * The face verification's guide: what the check does, before the camera page. Its start button
 * puts the face detection page of the same type and request code in its place; the page data
 * (e.g. whether the legal provision must be read) is fetched again when the guide opens.
 */
public class FaceDetectionFragment extends BaseFragment {

    private View startButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_face_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        startButton = view.findViewById(R.id.yoda_face_guide_start);
        setupView(startButton, "b_face_guide_start");
        startButton.setOnClickListener(FaceDetectionClickListener.create(this));
        bindChooseOtherType(view, R.id.yoda_face_guide_choose_other_type, "b_face_guide_other", null);
        // startRequest posts the refresh, so it runs after the view is set up and is skipped if
        // the page has gone by then.
        startRequest(FaceDetectionRefreshTask.create(this));
    }

    /** The page code the guide and its detection page report under. */
    int getPageCode() {
        // getType returns this code. handleClick opens FaceDetectionLoginFragment2 for 109 and
        // FaceDetectionLoginFragment for any other code, which means 108 here.
        return 108;
    }

    @Override
    int getType() {
        return getPageCode();
    }

    @Override
    String getPageId() {
        return "c_face_guide";
    }

    /** Fetches the page data again and keeps it for the detection page. */
    void refresh() {
        showLoading();
        loadData(new ResultCallback<YodaResult>() {
            @Override
            public void onSuccess(String code, YodaResult result) {
                hideLoading();
                ResultHolder holder = DataCache.get(requestCode);
                // Without a cached holder the fetched result is dropped. With one, its result is
                // replaced, so its verify types are read from the new data at the next call.
                if (holder != null) {
                    holder.result = result;
                }
            }

            @Override
            public void onError(String code, Error error) {
                hideLoading();
                // The value from handleError is not used: a terminal error has already gone to the
                // listener, and any other error only shows a message.
                handleError(code, error, true);
            }
        });
    }

    /** The start button: the detection page takes the guide's place. */
    void handleClick(View view) {
        // A detached or closing page ignores the click and leaves the button enabled.
        if (isInactive()) {
            return;
        }
        view.setEnabled(false);
        BaseFragment page = getPageCode() == 109 ? new FaceDetectionLoginFragment2() : new FaceDetectionLoginFragment();
        // The same arguments Bundle is passed on, so the detection page reads the same request
        // code.
        page.setArguments(getArguments());
        page.actionCallback = actionCallback;
        page.eventListener = eventListener;
        // Replacing in the container with getId() and the same tag puts the detection page where
        // the guide was. commitAllowingStateLoss lets the swap go through after the state was
        // saved, where commit would throw.
        getFragmentManager().beginTransaction().replace(getId(), page, getTag()).commitAllowingStateLoss();
    }

    @Override
    void release() {
        if (startButton != null) {
            startButton.setOnClickListener(null);
            // The field is cleared as well, so an onShown after the view is gone does nothing.
            startButton = null;
        }
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    protected void onShown(boolean showKeyboard) {
        // The page takes no input: a keyboard left open by the page before closes.
        KeyboardUtils.hideKeyboard(getView());
        if (startButton != null) {
            startButton.setEnabled(true);
        }
    }
}
