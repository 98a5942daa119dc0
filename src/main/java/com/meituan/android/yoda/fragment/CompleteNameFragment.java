/*
 * Shows a form where the user types a full name, filling in the visible parts from a masked name
 * the server returns, then posts the entry. Once the view exists, initViews wires the button and
 * input listeners, starts the prompt request and focuses the input after 200 ms. A prompt response
 * passes through parsePrompt and then applyMaskedName, which gives the input its known prefix and
 * suffix plus the hidden length. Pressing next, or the input's clear event, runs submitName, which
 * posts the full string under filledName and forwards each outcome to actionCallback.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.meituan.android.yoda.widget.view.TextSuccessInputView;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * 填写姓名
 */
public final class CompleteNameFragment extends BaseFragment {
    /**
     * Submit button; input validity enables or disables it, and it is disabled while a submit is
     * in flight.
     */
    private BaseButton nextButton;
    private TextSuccessInputView nameInputView;
    /**
     * Matches each run of one or more asterisks, so a masked value splits into the visible pieces
     * around the hidden span.
     */
    private static final Pattern ASTERISK_PATTERN = Pattern.compile("\\*+");
    /**
     * Shows the prompt message that arrives together with a non-empty masked name.
     */
    private TextView promptView;

    @Override
    int getType() {
        return 100;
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
        return inflater.inflate(R.layout.yoda_fragment_completename, container, false);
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
            nameInputView.clear();
        }
    }

    private void initViews(View view) {
        nextButton = (BaseButton) view.findViewById(R.id.yoda_cName_btn_next);
        setupView(nextButton, "b_2zo66yoa");
        nextButton.setOnClickListener(this::onNextClicked);

        nameInputView = (TextSuccessInputView) view.findViewById(R.id.yoda_cn_textSuccessInputView);
        setupView(nameInputView, "b_7t9qb9in");
        // Each change is recorded as input behaviour, validity toggles the next button, and the
        // clear event clicks the next button, which takes the same submit path as a tap.
        nameInputView.setKeyboardType(1)
                .setShowSuccess(true)
                .setOnInputListener(this::fillNameInput)
                .setOnValidityListener(this::setNextButtonEnabled)
                .setOnClearListener(this::clickNextButton);

        bindChooseOtherType(view, R.id.yoda_cn_choose_other_type, "b_eidl1in8", null);

        promptView = (TextView) view.findViewById(R.id.yoda_cn_textView2);
        // The prompt request starts at once, while the focus request is posted to run 200 ms
        // later, after initViews has returned.
        requestPrompt();
        postDelayed(this::requestNameFocus, 200);
    }

    void onNextClicked(View v) {
        submitName();
    }

    /**
     * 记录输入行为
     */
    final void fillNameInput(String name) {
        BehaviorRecorder.recordInput(nameInputView, name);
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
        // performClick runs the listener set in initViews, so this ends in submitName.
        nextButton.performClick();
    }

    /**
     * 将焦点放至输入框
     */
    final void requestNameFocus() {
        nameInputView.requestFocus();
    }

    /**
     * 请求调用prompt界面获取部分姓名信息
     */
    private void requestPrompt() {
        loadData(new ResultCallback<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, YodaResult result) {
                hideLoading();
                // 解析返回数据
                try {
                    // A missing data map or prompt key throws here and is caught below, falling
                    // through to the same error branch as an unparsable or name-less prompt.
                    Prompt prompt = parsePrompt(result.data.get("prompt").toString());
                    // Only a prompt with a non-empty name is used; the message is shown, the mask
                    // applied, and the return skips the error handling.
                    if (prompt != null && !TextUtils.isEmpty(prompt.name)) {
                        promptView.setText(prompt.message);
                        applyMaskedName(prompt.name);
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
     * 根据prompt界面中回显的脱敏后姓名来对输入框进行相关设置
     *
     * @param maskedName 脱敏后姓名
     */
    private void applyMaskedName(String maskedName) {
        // Pattern.split drops trailing empty strings but keeps a leading one, so "张*" gives ["张"],
        // "*三" gives ["", "三"], and a value made only of asterisks gives an empty array and leaves
        // the input untouched.
        String[] splits = ASTERISK_PATTERN.split(maskedName);
        // Only the first two pieces are used and the mask covers the rest: "张*三" gives prefix 张,
        // suffix 三 and mask length 3 - 1 - 1 = 1.
        if (splits.length > 1) {
            nameInputView
                    .setPrefix(splits[0])
                    .setSuffix(splits[1])
                    .setMaskLength(maskedName.length() - splits[0].length() - splits[1].length())
                    .mask()
                    .refresh();
        } else if (splits.length > 0) {
            if (maskedName.startsWith("*")) {
                nameInputView
                        .setSuffix(splits[0])
                        .setMaskLength(maskedName.length() - splits[0].length())
                        .mask()
                        .refresh();
            } else {
                // "张*" ends here with prefix 张 and mask length 2 - 1 = 1; a value with no
                // asterisk, such as "张三", also ends here with mask length 0.
                nameInputView
                        .setPrefix(splits[0])
                        .setMaskLength(maskedName.length() - splits[0].length())
                        .mask()
                        .refresh();
            }
        }
    }

    /**
     * 提交用户成功输入的姓名到后台
     */
    private void submitName() {
        // 显示Loading
        showLoading();
        // The button is disabled before sending so it cannot be pressed again until one of the
        // outcomes below re-enables it.
        setButtonEnabled(nextButton, false);

        // 提交参数
        HashMap<String, String> params = new HashMap<>();
        params.put("filledName", nameInputView.getFullStr());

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
                // The entry is cleared before handleError runs, and the button comes back only
                // when handleError reports that it did not handle the error.
                nameInputView.clear();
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
        // this fragment, and the caller treats null like a prompt without a name.
        Prompt prompt = null;
        try {
            Gson gson = new Gson();
            Type promptType = new TypeToken<Prompt>() {
            }.getType();
            prompt = gson.fromJson(json, promptType);
        } catch (Exception e) {
            ClickLogger.ErrorReporter.getInstance().report(
                    DisplayUtils.getString(R.string.yoda_complete_name_info_error), CompleteNameFragment.this, json);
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
        if (nameInputView != null) {
            nameInputView.release();
        }
        if (promptView != null) {
            nameInputView.release();
        }
    }

}
