/*
 * Runs an ID-card verification page: the user types up to six characters into a box-style input
 * set to ID-card mode. loadPromptInfo fetches prompt data and writes a tips text with the user's
 * name highlighted in red. When the input reports true, onInputComplete logs a click and sends the
 * full string as "identity" through sendRequest. Results go to
 * CompleteIDCardFragmentSubmitCallback, which reads idInput and actionCallback from this fragment.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.model.behavior.BehaviorRecorder;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.Map;

public class CompleteIDCardFragment extends BaseFragment {
    TextInputView idInput;
    /**
     * Receives the formatted tips text from the prompt callback.
     */
    private BaseTextView tipsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    int getType() {
        return 110;
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_complete_idcard_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {
        tipsView = view.findViewById(R.id.tv_complete_id_tips);
        idInput = view.findViewById(R.id.text_input_enter_id);
        // Uses the same box styling as the bank-card page, but with a text keyboard without
        // suggestions.
        idInput.setFrameColor(Color.parseColor("#999999")).setCharColor(Color.parseColor("#000000")).setFrameWidth(DisplayUtils.dp2px(0.5f))
                .setBoxSpacing(DisplayUtils.dp2px(11.0f)).setBoxSize(DisplayUtils.dp2px(37.0f)).setCharSize(DisplayUtils.dp2px(27.0f))
                .setFrameStyle(1).setKeyboardType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
                .setOnInputListener(this::fillInput);
        idInput.setCursorVisible(true);
        idInput.setIdCardMode();
        // Completion goes to onInputComplete; a false value does nothing.
        idInput.setOnCompleteListener(this::onInputComplete);
        idInput.setOnKeyEnterListener(CompleteIDCardFragment::logKeyEnter);
        // Caps input at six characters; the complete string is what gets submitted.
        idInput.setMaxLength(6);
        loadPromptInfo();
    }

    @Override
    void release() {
        // Clearing the input on release discards any typed characters.
        idInput.clear();
    }

    @Override
    String getPageId() {
        return "c_techportal_ncwddppu";
    }

    @Override
    protected void onShown(boolean isShown) {

    }

    final void fillInput(String text) {
        BehaviorRecorder.record(idInput, text);
    }

    void onInputComplete(Boolean aBoolean) {
        if (aBoolean) {
            Statistics.getChannel("techportal")
                    .writeModelClick(AppUtil.generatePageInfoKey(this),
                            "b_techportal_yz44ewby_mc",
                            null,
                            "c_techportal_ncwddppu"
                    );
            // This loading indicator is hidden by every branch of the submit callback.
            showLoading();
            Log.d("jdoe", "inputComplete: ");
            idInput.clearFocus();

            HashMap<String, String> params = new HashMap<>();
            params.put("identity", idInput.getFullStr());
            sendRequest(params, new CompleteIDCardFragmentSubmitCallback(this));
        }
    }

    static void logKeyEnter() {
        Log.d("jdoe", "keyEnter: ");
    }

    private void loadPromptInfo() {
        showLoading();
        loadData(new ResultCallback<YodaResult>() {
            @Override
            public void onSuccess(String requestCode, YodaResult result) {
                hideLoading();
                try {
                    // This is an unchecked cast. Any exception in this block is swallowed, which
                    // leaves the tips view unchanged.
                    Map<String, Object> promptData = (Map<String, Object>) result.data.get("prompt");
                    if (promptData != null) {
                        String name = (String) promptData.get("name");

                        if (!TextUtils.isEmpty(name)) {
                            String completeIdVerifyTips = DisplayUtils.getString(R.string.yoda_complete_id_verify_tips);
                            // Inserts the name into the string resource template through
                            // String.format.
                            String tipsStr = String.format(completeIdVerifyTips, name);
                            SpannableStringBuilder builder = new SpannableStringBuilder(tipsStr);
                            // Highlight the name within the tips text in red.
                            builder.setSpan(new ForegroundColorSpan(Color.RED), 5, 5 + name.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            if (tipsView != null) {
                                tipsView.setText(builder);
                            }
                        }

                    }
                } catch (Exception ignored) {

                }
            }

            @Override
            public void onError(String requestCode, Error error) {
                hideLoading();
                // A prompt load error goes to handleError with false and does not touch the input.
                handleError(requestCode, error, false);
            }
        });
    }
}
