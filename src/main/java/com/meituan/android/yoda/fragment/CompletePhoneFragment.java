/*
 * Shows a form where the user types a mobile number, filling in the visible digits from a masked
 * number the server returns, then posts the entry. Once the view exists, initViews wires the
 * button and input listeners, starts the prompt request and focuses the input after 200 ms. A
 * prompt response passes through parsePrompt and then applyMaskedMobile, which gives the input its
 * known prefix and suffix plus the hidden length. Pressing next, or the input's clear event, runs
 * submitMobile, which posts the full string under filledMobile and forwards each outcome to
 * actionCallback.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.model.ClickLogger;
import com.meituan.android.yoda.model.behavior.BehaviorRecorder;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 填写手机号
 */
public final class CompletePhoneFragment extends BaseFragment {

    /**
     * Submit button; input validity enables or disables it, and it is disabled while a submit is
     * in flight.
     */
    private BaseButton nextButton;
    private TextInputView mobileInputView;
    /**
     * Matches each run of one or more asterisks, so a masked number splits into the visible digits
     * around the hidden span.
     */
    private static final Pattern ASTERISK_PATTERN = Pattern.compile("\\*+");

    @Override
    int getType() {
        return 87;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the request code from the arguments, so a fragment created without arguments
        // throws here.
        requestCode = getArguments().getString("request_code");
        // Retention is only requested for a top-level fragment, because Android refuses to retain
        // fragments nested in another fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle data) {
        return inflater.inflate(R.layout.yoda_fragment_completephone, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    String getPageId() {
        return "c_03dwpoxt";
    }

    @Override
    protected void onShown(boolean loading) {
        // When shown with loading set, any earlier entry is wiped so the field starts empty.
        if (loading) {
            mobileInputView.clear();
        }
    }

    private void initViews(View view) {
        nextButton = (BaseButton) view.findViewById(R.id.yoda_cPhone_btn_next);
        setupView(nextButton, "b_2zo66yoa");
        nextButton.setOnClickListener(this::onNextClicked);

        mobileInputView = (TextInputView) view.findViewById(R.id.yoda_cp_textInputView);
        setupView(mobileInputView, "b_7t9qb9in");
        // Each change is recorded as input behaviour, validity toggles the next button, and the
        // clear event clicks the next button, which takes the same submit path as a tap.
        mobileInputView.setKeyboardType(2)
                .setOnInputListener(this::fillMobileInput)
                .setShowSuccess(true)
                .setOnValidityListener(this::setNextButtonEnabled)
                .setOnClearListener(this::clickNextButton);

        bindChooseOtherType(view, R.id.yoda_cp_choose_other_type, "b_eidl1in8", null);

        // The prompt request starts at once, while the focus request is posted to run 200 ms
        // later, after initViews has returned.
        requestPrompt();
        postDelayed(this::requestMobileFocus, 200);
    }

    void onNextClicked(View v) {
        submitMobile();
    }

    /**
     * 记录输入行为
     */
    final void fillMobileInput(String mobile) {
        BehaviorRecorder.recordInput(mobileInputView, mobile);
    }

    /**
     * 输入有效性的响应
     */
    void setNextButtonEnabled(Boolean validity) {
        setButtonEnabled(nextButton, validity);
        // When the entry turns valid, focus moves on to the next button as well.
        if (validity) {
            nextButton.requestFocus();
        }
    }

    /**
     * 点击下一步
     */
    final void clickNextButton() {
        // performClick runs the listener set in initViews, so this ends in submitMobile.
        nextButton.performClick();
    }

    /**
     * 将焦点放至输入框
     */
    final void requestMobileFocus() {
        mobileInputView.requestFocus();
    }

    /**
     * 请求调用prompt界面获取部分手机号信息
     */
    private void requestPrompt() {
        loadData(new ResultCallback<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, YodaResult result) {
                hideLoading();
                // 解析返回数据
                try {
                    // A missing data map or prompt key throws here and is caught below, falling
                    // through to the same error branch as an unparsable prompt or one without a
                    // mobile.
                    Prompt prompt = parsePrompt(result.data.get("prompt").toString());
                    // Only a non-empty mobile is used, and only the mask is applied; the return
                    // skips the error handling.
                    if (prompt != null && !TextUtils.isEmpty(prompt.mobile)) {
                        applyMaskedMobile(prompt.mobile);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached when no usable prompt was found: status 0 with an error object goes to
                // handleError, and any other result shows the generic network message.
                if (result.status == 0 && result.error != null) {
                    handleError(requestCode, result.error, false);
                } else {
                    DisplayUtils.showMessageRes(getActivity(), R.string.yoda_error_net);
                }
            }

            @Override
            public void onError(String requestCode, Error error) {
                hideLoading();
                handleError(requestCode, error, false);
            }
        });
    }

    /**
     * 根据prompt界面中回显的脱敏后手机号来对输入框进行相关设置
     *
     * @param maskedMobile 脱敏手机号
     */
    private void applyMaskedMobile(String maskedMobile) {
        // Pattern.split drops trailing empty strings but keeps a leading one, so "138****" gives
        // ["138"], "****5678" gives ["", "5678"], and an all-asterisk value gives an empty array
        // and leaves the input untouched.
        String[] splits = ASTERISK_PATTERN.split(maskedMobile);

        // Only the first two pieces are used and the mask covers the rest: "138****5678" gives
        // prefix 138, suffix 5678 and mask length 11 - 3 - 4 = 4.
        if (splits.length > 1) {
            mobileInputView
                    .setPrefix(splits[0])
                    .setSuffix(splits[1])
                    .setMaskLength(maskedMobile.length() - splits[0].length() - splits[1].length())
                    .mask()
                    .refresh();
        } else if (splits.length > 0) {
            if (maskedMobile.startsWith("*")) {
                mobileInputView
                        .setSuffix(splits[0])
                        .setMaskLength(maskedMobile.length() - splits[0].length())
                        .mask()
                        .refresh();
            } else {
                // "138****" ends here with prefix 138 and mask length 7 - 3 = 4; a number with no
                // asterisk ends here too, with mask length 0.
                mobileInputView
                        .setPrefix(splits[0])
                        .setMaskLength(maskedMobile.length() - splits[0].length())
                        .mask()
                        .refresh();
            }
        }
    }

    /**
     * 提交用户成功输入的手机号到后台
     */
    private void submitMobile() {
        // 显示Loading
        showLoading();
        // The button is disabled before sending so it cannot be pressed again until one of the
        // outcomes below re-enables it.
        setButtonEnabled(nextButton, false);

        // 提交参数
        HashMap<String, String> params = new HashMap<>();
        params.put("filledMobile", mobileInputView.getFullStr());

        sendRequest(params, new ForwardingCallback() {

            @Override
            public void onSuccess(String requestCode, int resultCode, Bundle result) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onSuccess(requestCode, resultCode, result);
                }
                setButtonEnabled(nextButton, true);
            }

            @Override
            public void onYodaResponse(String requestCode, String responseString) {
                // This path forwards the raw response and leaves the next button disabled.
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onYodaResponse(requestCode, responseString);
                }
            }

            @Override
            public void onFailure(String requestCode, int error, Bundle args) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onFailure(requestCode, error, args);
                }
                setButtonEnabled(nextButton, true);
            }

            @Override
            public void onCancel(String requestCode) {
                hideLoading();
                setButtonEnabled(nextButton, true);
            }

            @Override
            public void onError(String requestCode, Error error) {
                hideLoading();
                // The entry is kept as typed, and the button comes back only when handleError
                // reports that it did not handle the error.
                boolean handled = handleError(requestCode, error, true);
                if (!handled) {
                    setButtonEnabled(nextButton, true);
                }

            }
        });
    }

    /**
     * 将JSON转换成Prompt对象
     *
     * @param json Prompt对应的JSON
     * @return prompt
     */
    private Prompt parsePrompt(String json) {
        // Returns null when Gson throws; the failure is reported together with the raw JSON and
        // this fragment, and the caller treats null like a prompt without a mobile.
        Prompt prompt = null;
        try {
            Gson gson = new Gson();
            Type promptType = new TypeToken<Prompt>() {
            }.getType();
            prompt = gson.fromJson(json, promptType);
        } catch (Exception e) {
            ClickLogger.ErrorReporter.getInstance().report(
                    DisplayUtils.getString(R.string.yodas_complete_phone_tips2), CompletePhoneFragment.this, json);
            e.printStackTrace();
        }
        return prompt;
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    void release() {
        // The views are only assigned in initViews, so each one is null-checked in case release
        // runs before the view was created.
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
        }
        if (mobileInputView != null) {
            mobileInputView.release();
        }
    }

}
