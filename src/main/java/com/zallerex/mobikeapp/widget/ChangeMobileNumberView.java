/*
 * A full-screen overlay that takes the user through changing the account's mobile number in two
 * steps inside one centered white container: a number-entry view, then a verification-code view.
 * Each view is inflated and wired on first use and afterwards only hidden and shown. User actions
 * are not acted on here but published as ChangeMobileEmitEvent objects through an RxJava
 * Observable that the owner joins with subscribeEvents. Public methods such as switchToVerify,
 * showInputError, showVerifyMessage and hideAll update the screen. A global layout listener lifts
 * the container when the window's visible area shrinks, and a 60-second CountDownTimer controls
 * when resending is offered.
 */
package com.zallerex.mobikeapp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;

import com.zallerex.android.ScreenKt;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.ChangeMobileEmitEvent;
import com.zallerex.mobikeapp.data.CountryEnum;
import com.zallerex.mobikeapp.databinding.ChangeVerifyCodeBinding;
import com.zallerex.mobikeapp.databinding.InputNumberBinding;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.util.CommonUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import zallerex.android.common.services.ServiceLocator;

public class ChangeMobileNumberView extends RelativeLayout {
    /**
     * Display height captured once; the layout listener compares the visible frame's bottom
     * against it.
     */
    private int screenHeight;

    private CountDownTimer countDownTimer;


    private View inputView, verifyCodeView;
    private RelativeLayout container;
    /**
     * The container is 290dp wide and switches between 225dp tall for the number step and 240dp
     * tall for the code step.
     */
    private int containerWidth, containerHeight, verifyContainerHeight;

    private InputNumberBinding inputBinding;
    private ChangeVerifyCodeBinding verifyBinding;
    private String mobileNumber;
    private Observable eventSource;
    private ObservableEmitter eventEmitter;
    private Observer observer;

    public ChangeMobileNumberView(Context context) {
        this(context, null);
    }

    public ChangeMobileNumberView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChangeMobileNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // The context must be an Activity, since the cast here is unchecked.
        screenHeight = ((Activity) context).getWindowManager().getDefaultDisplay().getHeight();
        // Observable.create runs this lambda once per subscription. eventEmitter therefore stays
        // null until subscribeEvents is called, and afterwards it holds the emitter of the latest
        // subscriber.
        eventSource
            = Observable.create(emitter -> ChangeMobileNumberView.this.eventEmitter = emitter);
        container = new RelativeLayout(context);
        containerWidth = ScreenKt.dpToPx(290);
        containerHeight = ScreenKt.dpToPx(225);
        verifyContainerHeight = ScreenKt.dpToPx(240);
        RelativeLayout.LayoutParams layoutParams
            = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        container.setLayoutParams(layoutParams);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setBackgroundResource(R.drawable.bg_round_white);
        addView(container);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The listener runs on every layout pass of the view tree, so it returns early while the
        // overlay is hidden.
        getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (getVisibility() != VISIBLE) {
                return;
            }
            Rect visibleRect = new Rect();
            // get the visible area of the current window
            getWindowVisibleDisplayFrame(visibleRect);
            int rootHeight = getRootView().getHeight();
            // move the container up while the visible frame no longer reaches the screen bottom
            if (visibleRect.bottom != screenHeight) {
                // Example: root height 1920 and a visible frame from 0 to 1100 give usedHeight 820
                // and offset (1920 - 820) / 3 = 366, so the container slides up 366px. The offset
                // is a third of the visible height.
                int usedHeight = rootHeight - (visibleRect.bottom - visibleRect.top);
                int offset = (rootHeight - usedHeight) / 3;
                if (offset > 0) {
                    container.animate()
                        .translationY(-offset)
                        .setDuration(300)
                        .setInterpolator(new FastOutLinearInInterpolator())
                        .start();
                }
            } else {
                // Once the visible frame reaches the screen bottom again, the container slides
                // back to its centered position.
                container.animate()
                    .translationY(0)
                    .setDuration(300)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
            }
        });
    }

    public void show() {
        PageEventsKt.sendPageEntry(FrontEnd.PageName.CHANGE_MOBILE_NO_PAGE);
        setVisibility(VISIBLE);
        // Height is reset first because an earlier session may have left the container at the
        // taller code-step height.
        restoreInputHeight();
        // The first call inflates and wires the number view; bindInputListeners also adds it to
        // the container, so that happens only once.
        if (inputView == null) {
            inputView
                = inflate(getContext(), R.layout.layout_change_mobile_phone, null);
            inputBinding = (InputNumberBinding) android.databinding.DataBindingUtil.bind(inputView);
            bindInputListeners();
        } else {
            // On later calls the previous entry is cleared and the existing view is reused.
            inputBinding.inputNumber.setText("");
            inputView.setVisibility(VISIBLE);
        }
        NetworkUtils.showKeyboard(getContext(), inputBinding.inputNumber);
    }

    private void restoreInputHeight() {
        RelativeLayout.LayoutParams layoutParams
            = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.height = containerHeight;
        container.setLayoutParams(layoutParams);
    }

    private void bindInputListeners() {
        inputBinding.inputNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An emptied field hides the hint and disables submit, because a length of 0 never
                // equals 11.
                if (s.length() == 0) {
                    inputBinding.subtitle.setVisibility(View.GONE);
                    inputBinding.submitNumber
                        .setEnabled(s.toString().replaceAll(" ", "").length() == 11);
                } else {
                    if (s.length() > 0 && s.toString().startsWith("1")) {
                        // An 11-character entry equal to the current account number shows the
                        // same-number hint and leaves the submit button's enabled state as it was.
                        if (11 == s.length()
                            && ServiceLocator.getInstance().user.getMobile().equals(s.toString())) {
                            inputBinding.subtitle.setVisibility(View.VISIBLE);
                            inputBinding.subtitle.setText(
                                ChangeMobileNumberView.this.getContext().getString(R.string.zallerex_same_mobile_number));
                        } else {
                            inputBinding.subtitle.setVisibility(View.GONE);
                            // Submit is enabled only when the text, with spaces removed, is
                            // exactly 11 characters; for example, 13 characters containing two
                            // spaces qualify.
                            inputBinding.submitNumber
                                .setEnabled(s.toString().replaceAll(" ", "").length() == 11);
                        }
                    } else {
                        // Text that does not start with "1" shows the invalid-number hint.
                        inputBinding.subtitle.setVisibility(View.VISIBLE);
                        inputBinding.subtitle.setText(R.string.zallerex_error_invalid_mobile_number);
                    }
                }
            }
        });

        inputBinding.submitNumber.setOnClickListener(v -> {
            // Submission checks for an empty value, then validity as a China number, then equality
            // with the current number. Only when all three pass does it show the loading toast and
            // emit event 1 with the number; hideLoading later hides that toast.
            mobileNumber = inputBinding.inputNumber.getRealText();
            if (TextUtils.isEmpty(mobileNumber)) {
                inputBinding.subtitle.setVisibility(VISIBLE);
                inputBinding.subtitle.setText(R.string.zallerex_error_invalid_mobile_number);
                return;
            }
            if (!CommonUtils.isValidPhoneNumber(mobileNumber, CountryEnum.China.iso)) {
                inputBinding.subtitle.setVisibility(VISIBLE);
                inputBinding.subtitle.setText(R.string.zallerex_error_invalid_mobile_number);
                return;
            }

            if (mobileNumber.equals(ServiceLocator.getInstance().user.getMobile())) {
                showInputError(getContext().getString(R.string.zallerex_same_mobile_number));
                return;
            }
            inputBinding.loadingToast.loadingView.show();
            emitEvent(new ChangeMobileEmitEvent(1, mobileNumber));
        });

        // Closing hides the overlay and keyboard but keeps inputView in the container for the next
        // show().
        inputBinding.closeImage.setOnClickListener(v -> {
            setVisibility(GONE);
            NetworkUtils.hideKeyboard(getContext(), inputBinding.layoutEdit);
        });
        // Adding the view here ties its single attachment to the single call of this method.
        container.addView(inputView);
        NetworkUtils.showKeyboard(getContext(), inputBinding.inputNumber);
        inputBinding.inputNumber.requestFocus();
    }

    public void switchToVerify() {
        hideLoading();
        showVerifyView();
        // INVISIBLE rather than GONE keeps the number view's state while it is covered by the code
        // view.
        inputView.setVisibility(INVISIBLE);
    }

    private void showVerifyView() {
        RelativeLayout.LayoutParams layoutParams
            = (RelativeLayout.LayoutParams) container.getLayoutParams();
        layoutParams.height = verifyContainerHeight;
        container.setLayoutParams(layoutParams);

        // The code view is inflated and its listeners are wired only on first use; later entries
        // just reset its state below.
        if (verifyCodeView == null) {
            verifyCodeView
                = inflate(getContext(), R.layout.layout_change_verify_code, null);

            verifyBinding = ChangeVerifyCodeBinding.bind(verifyCodeView);

            // Emits event 2 with the number stored at submit time.
            verifyBinding.hintVoice.setOnClickListener(v -> {
                emitEvent(new ChangeMobileEmitEvent(2, mobileNumber));
            });

            verifyBinding.resendCodeCountdown.setOnClickListener(v -> {
                // The resend text is set only by onFinish, and each tick replaces it, so this
                // click emits event 4 only after the countdown has ended. The click also clears
                // any partly typed code.
                if (getResources().getString(R.string.zallerex_hint_resend)
                    .equals(verifyBinding.resendCodeCountdown.getText())) {
                    emitEvent(new ChangeMobileEmitEvent(4, mobileNumber));
                    verifyBinding.verifyCodeText.clear();
                }
            });

            verifyBinding.verifyCodeText.setOnCompleteListener(new VerificationCodeInput.OnCompleteListener() {
                @Override
                public void onComplete(String content) {
                    // Emits event 3 with the entered code. The spinner stays visible and the code
                    // input stays hidden until showVerifyMessage or hideAll changes them.
                    emitEvent(new ChangeMobileEmitEvent(3, content));
                    verifyBinding.verificationLoading.setVisibility(View.VISIBLE);
                    verifyBinding.verifyCodeText.setVisibility(INVISIBLE);
                }

                @Override
                public void onInput(String code) {
                    // Typing a new digit clears any message shown under the code.
                    if (verifyBinding.verifyCodeContent.getText().length() > 0) {
                        verifyBinding.verifyCodeContent.setText("");
                    }
                }

            });

            verifyBinding.closeButton.setOnClickListener(v -> {
                verifyBinding.verifyCodeText.clear();
                verifyBinding.hintVoice.setVisibility(View.GONE);
                setVisibility(GONE);
                verifyCodeView.setVisibility(GONE);
                NetworkUtils.hideKeyboard(getContext(), verifyBinding.verifyCodeText);
            });

            verifyBinding.backButton.setOnClickListener(v -> {
                verifyBinding.verifyCodeText.clear();
                verifyBinding.resendCodeCountdown.setText("");
                // countDownTimer is non-null here, because this button only becomes visible after
                // startCountDown has run below.
                countDownTimer.cancel();
                restoreInputHeight();
                inputView.setVisibility(View.VISIBLE);
                inputBinding.subtitle.setVisibility(View.GONE);
                verifyCodeView.setVisibility(GONE);
            });
            container.addView(verifyCodeView);
        }

        verifyBinding.hintVoice.setVisibility(View.GONE);
        // Every entry into the code step hides hintVoice again and restarts the 60-second
        // countdown.
        startCountDown();
        verifyCodeView.setVisibility(View.VISIBLE);
        verifyBinding.verifyCodeContent.setText(getContext().getString(R.string.zallerex_hint_verfiy_code_sent, CommonUtils.formatPhoneNumber(mobileNumber, "")));

    }

    public void startCountDown() {
        // The previous timer is cancelled so that two timers never write into the same countdown
        // text.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = getCountDownTimer();
        countDownTimer.start();
    }

    private CountDownTimer getCountDownTimer() {
        // Runs for 60000ms with a tick every 1000ms. A tick at 59987ms shows Math.round(59.987) =
        // 60.
        return new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick restores the grey, background-free countdown style in case onFinish
                // had switched it to the resend button style.
                verifyBinding.resendCodeCountdown.setTextColor(ContextCompat.getColor(getContext(), R.color.ccc));
                verifyBinding.resendCodeCountdown.setBackground(null);
                if (verifyBinding.resendCodeCountdown.getVisibility() == View.GONE) {
                    verifyBinding.resendCodeCountdown.setVisibility(View.VISIBLE);
                }
                verifyBinding.resendCodeCountdown.setText(getResources().getString(R.string.zallerex_second_resend_code, String.valueOf(Math.round(millisUntilFinished / 1000f))));
            }

            @Override
            public void onFinish() {
                // When the countdown ends, the text switches to the resend string, which unlocks
                // the resend click above, and hintVoice is revealed.
                verifyBinding.resendCodeCountdown.setTextColor(ContextCompat.getColor(getContext(), R.color.c_333));
                verifyBinding.resendCodeCountdown.setBackgroundResource(R.drawable.btn_white_round_bg_normal);
                verifyBinding.resendCodeCountdown.setText(R.string.zallerex_hint_resend);
                verifyBinding.hintVoice.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * Needs the code view to exist: verifyBinding is null until switchToVerify has run once.
     * Reverses the loading state that onComplete set and clears the entered code.
     */
    public void showVerifyMessage(String showHintMessage) {
        verifyBinding.verifyCodeText.setVisibility(View.VISIBLE);
        verifyBinding.verifyCodeText.clear();
        verifyBinding.verifyCodeContent.setText(showHintMessage);
        verifyBinding.verificationLoading.setVisibility(View.GONE);
    }

    /**
     * Also depends on verifyBinding, so it may only be called after the code step has been shown.
     */
    public void hideAll() {
        verifyBinding.verificationLoading.setVisibility(View.GONE);
        setVisibility(GONE);
        verifyCodeView.setVisibility(GONE);
    }

    public void showInputError(String message) {
        inputBinding.subtitle.setText(message);
        inputBinding.subtitle.setVisibility(View.VISIBLE);
        hideLoading();
    }

    public void hideLoading() {
        inputBinding.loadingToast.loadingView.hide();
    }

    public void setVerifyHint(String message) {
        verifyBinding.verifyCodeContent.setText(message);
    }

    private void emitEvent(ChangeMobileEmitEvent event) {
        // Events raised before anyone subscribes have no emitter and are dropped.
        if (eventEmitter != null) {
            eventEmitter.onNext(event);
        }
    }

    public void subscribeEvents(Observer observer) {
        // Each call subscribes another observer, and eventEmitter is then redirected to that
        // newest subscription.
        if (eventSource != null) {
            this.observer = observer;
            eventSource.subscribe(observer);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops timer callbacks from touching the bindings after the view leaves
        // the window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
