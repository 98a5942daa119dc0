/*
 * Runs a bank-card verification page: the user types up to six digits into a box-style input, and
 * the page shows the card holder's name, bank name, bank icon and grouped card number from prompt
 * data. onViewCreated calls initViews, which sets up the views and then calls loadPromptInfo to
 * fetch the prompt through loadData. When the input reports completion, the fragment's own onEvent
 * sends the entered string as "bankCardNumber" through sendRequest. Each outcome is passed on to
 * the inherited actionCallback when one is set. Loading is shown before each request and hidden in
 * every callback branch.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.utils.AppUtil;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.EventListener;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.model.behavior.BehaviorRecorder;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.widget.view.BaseImageView;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.TextInputView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class CompleteBankCardFragment extends BaseFragment implements EventListener<Boolean> {
    /**
     * View fields are assigned in initViews and stay null until onViewCreated has run.
     */
    TextInputView inputView;
    BaseTextView bankNameView;
    BaseTextView userNameView;
    BaseTextView cardNumberView;
    /**
     * This container is made visible only by the prompt success callback.
     */
    RelativeLayout blockView;
    BaseImageView bankIconView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    int getType() {
        return 111;
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_complete_bank_card_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
    }

    private void initViews(View view) {
        blockView = view.findViewById(R.id.yoda_complete_bank_block_view);
        bankNameView = view.findViewById(R.id.yoda_bank_card_name);
        // The texts start empty and are set only when the prompt carries a non-empty value for
        // them.
        bankNameView.setText("");
        userNameView = view.findViewById(R.id.yoda_bank_card_user_name);
        userNameView.setText("");
        cardNumberView = view.findViewById(R.id.yoda_bank_card_number);
        cardNumberView.setText("");
        inputView = view.findViewById(R.id.yoda_bank_card_input_text_view);
        bankIconView = view.findViewById(R.id.yoda_bank_icon);
        bankIconView.setVisibility(View.GONE);
        // Sets grey 0.5dp frames, black 27dp characters and 37dp boxes spaced 11dp apart, with a
        // numeric keyboard. Every input change goes to fillInput for behavior recording.
        inputView.setFrameColor(Color.parseColor("#999999")).setCharColor(Color.parseColor("#000000")).setFrameWidth(DisplayUtils.dp2px(0.5f))
                .setBoxSpacing(DisplayUtils.dp2px(11.0f)).setBoxSize(DisplayUtils.dp2px(37.0f)).setCharSize(DisplayUtils.dp2px(27.0f))
                .setFrameStyle(1).setKeyboardType(InputType.TYPE_CLASS_NUMBER)
                .setOnInputListener(this::fillInput);
        inputView.setCursorVisible(true);
        // The fragment is itself the completion listener, so onEvent(Boolean) runs when the input
        // reports it is complete.
        inputView.setOnCompleteListener(this);
        inputView.setOnKeyEnterListener(CompleteBankCardFragment::logKeyEnter);
        inputView.setMaxLength(6);
        // Runs last because its callback writes into the view fields assigned above.
        loadPromptInfo();
    }

    @Override
    void release() {

    }


    @Override
    String getPageId() {
        return "c_techportal_739etd3c";
    }

    @Override
    protected void onShown(boolean isShown) {

    }

    /**
     * Passes each input change, together with the input view, to BehaviorRecorder.
     */
    final void fillInput(String text) {
        BehaviorRecorder.record(inputView, text);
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
                    // This is an unchecked cast. Any ClassCastException or NullPointerException
                    // here or below is swallowed by the catch, which leaves blockView hidden.
                    Map<String, Object> promptData = (Map<String, Object>) result.data.get("prompt");
                    if (promptData != null) {
                        String name = (String) promptData.get("name");
                        if (!TextUtils.isEmpty(name) && userNameView != null) {
                            userNameView.setText(name);
                        }

                        // A missing key gives null, and TextUtils.isEmpty treats null like an
                        // empty string, so that field is skipped.
                        String bankName = promptData.containsKey("bankName") ? (String) promptData.get("bankName") : null;
                        String bankNameShorthand = promptData.containsKey("bankNameShorthand") ? (String) promptData.get("bankNameShorthand") : null;

                        // When there is a bank name, the user name gets a 25dp left margin unless
                        // it already has one. Without a bank name the margin is forced to 0, so
                        // the name sits at the start.
                        if (!TextUtils.isEmpty(bankName)) {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userNameView.getLayoutParams();
                            if (params.leftMargin == 0) {
                                params.leftMargin = (int) DisplayUtils.dp2px(25.0f);
                                userNameView.setLayoutParams(params);
                            }

                            if (bankNameView != null) {
                                bankNameView.setText(bankName);
                            }
                        } else {
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userNameView.getLayoutParams();
                            params.leftMargin = 0;
                            userNameView.setLayoutParams(params);
                        }

                        if (!TextUtils.isEmpty(bankNameShorthand)) {
                            // The icon file name is the bank shorthand plus ".png", placed under a
                            // fixed resource path.
                            String imageUrl = "http://resources.example/v1/BUCKET_ID/yoda-resources/" + bankNameShorthand + ".png";
                            if (bankIconView != null) {
                                // Image-loading failures are caught here so they cannot skip the
                                // card number and the reveal of blockView below.
                                try {
                                    Picasso.with(getContext());
                                    Picasso.with(getContext())
                                            .load(imageUrl)
                                            .into(bankIconView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        String cardNumber = (String) promptData.get("bankCard");
                        if (!TextUtils.isEmpty(cardNumber)) {
                            // Groups the digits in fours, e.g. "6222021234" becomes "6222 0212
                            // 34".
                            String formatCardNumber = formatCardNumber(cardNumber);
                            if (cardNumberView != null) {
                                cardNumberView.setText(formatCardNumber);
                            }
                        }
                    }

                    // Runs whenever no exception was thrown, including when promptData is null.
                    if (blockView != null) {
                        blockView.setVisibility(View.VISIBLE);
                    }

                } catch (Exception ignored) {

                }
            }

            @Override
            public void onError(String requestCode, Error error) {
                hideLoading();
                // Prompt load errors go to handleError with false, whereas submit errors pass
                // true.
                handleError(requestCode, error, false);
            }
        });
    }

    /**
     * 格式化字符串中的银行卡号，四个一组，由空格分开。
     */
    private String formatCardNumber(String cardNumber) {
        // A space follows every fourth character, at indices 3, 7, 11 and so on. A length that is
        // a multiple of four therefore ends with a space, e.g. "12345678" becomes "1234 5678 ".
        StringBuilder builder = new StringBuilder();
        char[] charArray = cardNumber.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            builder.append(charArray[i]);
            if (i % 4 == 3) {
                builder.append(" ");
            }
        }
        return builder.toString();
    }

    @Override
    public void onEvent(Boolean shouldSubmit) {
        // A false event does nothing, so a request is sent only when the input reports true.
        if (shouldSubmit) {
            Statistics.getChannel("techportal")
                    .writeModelClick(AppUtil.generatePageInfoKey(this),
                            "b_techportal_0jjqthz3_mc",
                            null,
                            "c_techportal_739etd3c"
                    );
            Log.d("jdoe", "inputComplete: ");
            inputView.clearFocus();

            HashMap<String, String> params = new HashMap<>();
            // getFullStr supplies the whole entered string as the request value.
            params.put("bankCardNumber", inputView.getFullStr());
            showLoading();
            // Each non-error branch hides loading and forwards its arguments unchanged to
            // actionCallback if one is set.
            sendRequest(params, new ActionCallback() {
                @Override
                public void onNextVerify(String requestCode, int action, Bundle data) {
                    hideLoading();
                    if (actionCallback != null) {
                        actionCallback.onNextVerify(requestCode, action, data);
                    }
                }

                @Override
                public void onReset(String requestCode, int action, Bundle data) {
                    hideLoading();
                    if (actionCallback != null) {
                        actionCallback.onReset(requestCode, action, data);
                    }
                }

                @Override
                public void onYodaResponse(String requestCode, String jsonStr) {
                    hideLoading();
                    if (actionCallback != null) {
                        actionCallback.onYodaResponse(requestCode, jsonStr);
                    }
                }

                @Override
                public void onCancel(String requestCode) {
                    hideLoading();
                    if (actionCallback != null) {
                        actionCallback.onCancel(requestCode);
                    }
                }

                @Override
                public void onError(String requestCode, Error error) {
                    hideLoading();
                    // Errors that handleSpecialError accepts are shown as a toast and the input is
                    // cleared so the user can retype. Otherwise handleError gets the error first,
                    // and only when it returns false is the error forwarded.
                    if (handleSpecialError(requestCode, error)) {
                        DisplayUtils.showToast(getActivity(), error.message);
                        inputView.clear();
                    } else if (!handleError(requestCode, error, true)) {
                        if (actionCallback != null) {
                            actionCallback.onError(requestCode, error);
                        }
                    }
                }
            });
        }
    }
}
