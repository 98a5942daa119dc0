/*
 * Runs a verification that is confirmed outside this app. It reuses a generic message layout,
 * filling in the third-party tip and a done button. The button disables itself and sends an empty
 * request whose answer goes to an AnswerCallback, and release unhooks the button.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.KeyboardUtils;
import com.meituan.android.yoda.widget.view.BaseButton;

import java.util.HashMap;

/**
 * 第三方验证: the user confirms the verification in the third party's app; the page's button then
 * asks the server whether that confirmation arrived.
 */
public final class ThirdPartyVerifyFragment extends BaseFragment {

    private BaseButton checkButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.yoda_message_text)).setText(R.string.yoda_third_party_tips);
        // The message layout is shared, so its text and button label are set here rather than in
        // XML.
        checkButton = (BaseButton) view.findViewById(R.id.yoda_message_button);
        checkButton.setText(R.string.yoda_third_party_done);
        setupView(checkButton, "b_2zo66yoa");
        checkButton.setOnClickListener(v -> checkResult());
        bindChooseOtherType(view, R.id.yoda_message_choose_other_type, "b_eidl1in8", null);
    }

    private void checkResult() {
        showLoading();
        setButtonEnabled(checkButton, false);
        // An empty map is sent because the page collects no input, and the disabled button is
        // handed to AnswerCallback along with the answer.
        sendRequest(new HashMap<>(), new AnswerCallback(checkButton));
    }

    @Override
    protected void onShown(boolean showKeyboard) {
        // The page takes no input: a keyboard left open by the page before closes.
        KeyboardUtils.hideKeyboard(getView());
    }

    @Override
    void release() {
        // checkButton is still null if release runs before the view was made.
        if (checkButton != null) {
            checkButton.setOnClickListener(null);
        }
    }

    @Override
    int getType() {
        return 122;
    }

    @Override
    String getPageId() {
        return "c_third_party_verify";
    }

    @Override
    protected int getMode() {
        return 0;
    }
}
