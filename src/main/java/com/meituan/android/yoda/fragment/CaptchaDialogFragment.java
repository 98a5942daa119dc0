/*
 * Shows an image captcha in a dialog, loads the image over the network, sends the typed answer for
 * checking and routes the result. onViewCreated binds views first, then initPage reads the request
 * codes from the arguments, wires the click listeners and requests the first image. Confirming
 * disables the right button until onYodaResponse or onError runs; this fragment is passed to
 * CaptchaCallback as the ActionCallback that receives them. A success or a terminal error closes
 * the dialog and is forwarded to actionCallback; other errors keep it open with a message.
 * releaseViews and onDestroy null the view fields and the callback, and most view access below
 * checks for null.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.callbacks.CaptchaCallback;
import com.meituan.android.yoda.config.ConfigChecker;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.model.ClickLogger;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.network.NetworkHelper.ImageResult;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.KeyboardUtils;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseImageView;

/**
 * Dialog that shows an image captcha, checks the typed answer and reports the outcome through this
 * fragment's ActionCallback methods to actionCallback.
 */
public final class CaptchaDialogFragment extends BaseDialogFragment implements ActionCallback {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run in onCreate, before the dialog is built, or the style is not
        // applied.
        setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.yoda_fragment_captcha, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // bindViews must run first, because initPage attaches listeners to the views it assigns.
        initPage();
    }

    private void bindViews(final View view) {
        titleText = (TextView) view.findViewById(R.id.yoda_captcha_title);
        captchaImage = (BaseImageView) view.findViewById(R.id.yoda_captcha_image);
        loadingView = view.findViewById(R.id.yoda_captcha_loading_progress);
        captchaInput = (BaseEditText) view.findViewById(R.id.yoda_captcha_input);
        // Ten dp converted to pixels, used as equal padding on all four sides of both buttons.
        int padding = (int) DisplayUtils.dp2px(10f);

        leftButton = (TextView) view.findViewById(R.id.yoda_captcha_left_btn);
        leftButton.setText(DisplayUtils.getString(R.string.yoda_captcha_dialog_negative_button));
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        leftButton.setPadding(padding, padding, padding, padding);
        leftButton.setTextColor(UiConfigManager.getInstance().getButtonTextColor());

        rightButton = (TextView) view.findViewById(R.id.yoda_captcha_right_btn);
        rightButton.setText(DisplayUtils.getString(R.string.yoda_captcha_dialog_confirm_button));
        rightButton.setPadding(padding, padding, padding, padding);
        rightButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        rightButton.setTextColor(UiConfigManager.getInstance().getButtonTextColor());
    }

    private void initPage() {
        // getArguments() must be non-null here. requestCode is used for both fetching and
        // verifying; preRequestCode is used only for verifying.
        requestCode = getArguments().getString("request_code");
        preRequestCode = getArguments().getString("pre_request_code");
        bindBid(captchaImage, "b_luhnbo0a");
        bindBid(captchaInput, "b_ns7kwk2a");
        // Tapping the image calls handleClick, which loads a new captcha.
        captchaImage.setOnClickListener(CaptchaDialogClickListener.create(this));
        leftButton.setOnClickListener(CaptchaDialogButtonClickListener.create(this));
        rightButton.setOnClickListener(CaptchaDialogButtonClickListener.create(this));
        refreshCaptcha();
    }

    /** The dialog's buttons: the left one cancels, the right one confirms. */
    final void onButtonClick(View view) {
        // Only the two buttons get this listener, so any view other than leftButton is treated as
        // confirm.
        if (view == leftButton) {
            onCancelClicked(view);
        } else {
            onConfirmClicked(view);
        }
    }

    final void handleClick(final View view) {
        // The view is ignored; every image tap fetches a new image.
        refreshCaptcha();
    }

    private void onCancelClicked(final View view) {
        cancelVerification();
    }

    private void onConfirmClicked(final View view) {
        ClickLogger.create(createBidInfo("b_08apldau")).report();
        // A null input field counts as an empty answer, so the user gets the empty-answer message
        // rather than a crash.
        String input = captchaInput == null ? "" : captchaInput.getText().toString();

        if (TextUtils.isEmpty(input)) {
            DisplayUtils.showMessage(rightButton, R.string.yoda_captcha_is_null);
            return;
        }

        // Stays disabled until onYodaResponse or onError turns it back on, so the answer cannot be
        // sent twice while one check is pending.
        setConfirmEnabled(false);

        // The answer is trimmed, so " ab " is sent as "ab". Passing this makes this fragment the
        // receiver of the result.
        CaptchaCallback captchaCallback = new CaptchaCallback(getActivity(), this, input.trim(), token);
        captchaCallback.onVerifyResult(preRequestCode, requestCode);
    }

    private void refreshCaptcha() {
        // The loader is shown before the skip check, so when shouldSkipRequest returns true it
        // stays visible and no image is requested.
        showLoading(true);
        if (shouldSkipRequest()) {
            return;
        }

        NetworkHelper.getInstance().fetchImage(requestCode, token, new ResultCallback<ImageResult>() {
            @Override
            public void onSuccess(String tag, ImageResult result) {
                // The callback can arrive after releaseViews has cleared the view fields, hence
                // the null checks.
                if (captchaImage != null) {
                    captchaImage.setImageBitmap(result.image);
                }

                if (captchaInput != null) {
                    // The old answer is cleared, since it belonged to the previous image.
                    captchaInput.setText("");
                    // Open the keyboard once the input has been laid out again
                    captchaInput.post(() -> showInputKeyboard());
                }

                if (titleText != null) {
                    titleText.setText(result.message);
                }
                showLoading(false);
            }

            @Override
            public void onError(String tag, Error error) {
                // On failure the image view shows whatever bitmap it held before, and the input
                // and title are left unchanged.
                showLoading(false);
            }

            void showInputKeyboard() {
                KeyboardUtils.showKeyboard(captchaInput);
            }
        });
    }

    private void showLoading(final boolean show) {
        // The two views toggle in opposite directions: true shows the spinner and hides the image.
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (captchaImage != null) {
            captchaImage.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onYodaResponse(final String requestId, final String action) {
        // The dialog closes before the result is passed on, and actionCallback may already be null
        // after onDestroy.
        closeDialog();
        setConfirmEnabled(true);
        if (actionCallback != null) {
            actionCallback.onYodaResponse(requestId, action);
        }
    }

    @Override
    public void onError(final String requestCode, final Error error) {
        // Re-enabled first so the user can retry after any of the branches below.
        setConfirmEnabled(true);
        // This error code asks for a fresh captcha image
        if (error.code == 121020) {
            DisplayUtils.showMessage(rightButton, error.message);
            refreshCaptcha();
            return;
        } else if (ConfigChecker.isTerminalCode(error.code)) {
            closeDialog();
            DisplayUtils.showToast(getActivity(), error.message);
            if (actionCallback != null) {
                actionCallback.onError(requestCode, error);
            }
            return;
        } else if (ConfigChecker.isNetworkError(error)) {
            // Network failures show a fixed string instead of error.message, and the dialog stays
            // open with confirm enabled.
            DisplayUtils.showMessage(rightButton, R.string.yoda_error_net);
        } else {
            DisplayUtils.showMessage(rightButton, error.message);
        }
    }

    private void setConfirmEnabled(final boolean enable) {
        if (rightButton != null) {
            rightButton.setEnabled(enable);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // The keyboard is hidden before dismissing, while captchaInput may still be set.
        KeyboardUtils.hideKeyboard(captchaInput);
        super.dismissAllowingStateLoss();
    }

    @Override
    void releaseViews() {
        if (captchaImage != null) {
            // The image's click listener is removed before its field is cleared.
            captchaImage.setOnClickListener(null);
            captchaImage = null;
        }
        if (captchaInput != null) {
            captchaInput = null;
        }
        if (titleText != null) {
            titleText = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cleared so no result is delivered to actionCallback after the fragment is destroyed.
        actionCallback = null;
        super.onDestroy();
    }

    @Override
    String getPageTag() {
        // A fixed page tag returned to the base class for this dialog.
        return "c_dg0f08gv";
    }

    @Override
    int getPageType() {
        return 1;
    }

    private View loadingView;
    TextView titleText;
    BaseImageView captchaImage;
    BaseEditText captchaInput;
    private TextView leftButton;
    private TextView rightButton;
}
